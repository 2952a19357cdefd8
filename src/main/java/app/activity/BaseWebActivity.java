/*
 * Adds web-screen header and footer handling to BaseActivity. On resume, while layoutApplied is
 * false, it reads header and footer flags from the intent and places the web_content view below
 * the header and above the footer when each is shown. The public setters let callers show or hide
 * the header, the footer and their icons later by changing view visibility only.
 */
package app.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.quaroro.scout.R;

public abstract class BaseWebActivity extends BaseActivity {
    /**
     * Public, so subclasses or callers can set it true to stop onResume from reapplying the
     * layout.
     */
    public boolean layoutApplied = false;

    public final void setHeaderLayoutVisible(boolean visible) {
        LinearLayout leftLayout = findViewById(R.id.header_web_left_layout);
        LinearLayout rightLayout = findViewById(R.id.header_web_right_layout);
        ImageView backIcon = findViewById(R.id.header_back_icon);
        ImageView closeIcon = findViewById(R.id.header_close_icon);
        int visibility;
        // When hidden, the side layouts become INVISIBLE and keep their space while the two icons
        // become GONE, so the header's size does not change.
        if (visible) {
            visibility = View.VISIBLE;
            leftLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
        } else {
            visibility = View.GONE;
            leftLayout.setVisibility(View.INVISIBLE);
            rightLayout.setVisibility(View.INVISIBLE);
        }
        backIcon.setVisibility(visibility);
        closeIcon.setVisibility(visibility);
    }

    public final void setFooterVisible(boolean visible) {
        ViewGroup footer = findViewById(R.id.web_footer);
        footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setHeaderVisible(boolean visible) {
        ViewGroup header = findViewById(R.id.web_header);
        header.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setHeaderFooterVisible(boolean visible) {
        ViewGroup header = findViewById(R.id.web_header);
        ViewGroup footer = findViewById(R.id.web_footer);
        int visibility = visible ? View.VISIBLE : View.GONE;
        header.setVisibility(visibility);
        footer.setVisibility(visibility);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!this.layoutApplied) {

            Intent intent = getIntent();

            boolean showFooter = true;
            boolean showHeader = true;
            if (null != intent) {
                // Both extras default to true, and so do both flags when there is no intent, so a
                // plain launch shows the header and the footer.
                showFooter = intent.getBooleanExtra("jp.co.quaroro.scout.WEB_FOOTER", true);
                showHeader = intent.getBooleanExtra("jp.co.quaroro.scout.WEB_HEADER", true);
            }

            ViewGroup viewGroup = findViewById(R.id.web_content);

            // The cast requires web_content's parent to be a RelativeLayout; any other parent
            // throws ClassCastException.
            RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) viewGroup.getLayoutParams();

            ViewGroup webHeader = findViewById(R.id.web_header);

            // A layout without web_header or web_footer skips that part. Rules are only added, so
            // a hidden bar adds no position rule.
            if (null != webHeader) {
                if (!showHeader) {
                    webHeader.setVisibility(View.GONE);
                } else {
                    // WEBVIEW用のヘッダーの適用
                    webHeader.setVisibility(View.VISIBLE);
                    // WEBVIEWの座標をヘッダーの下にする
                    webParams.addRule(RelativeLayout.BELOW, R.id.web_header);
                }
            }

            ViewGroup webFooter = findViewById(R.id.web_footer);

            if (null != webFooter) {
                if (!showFooter) {
                    webFooter.setVisibility(View.GONE);
                } else {
                    // WEBVIEW用のフッターの適用
                    webFooter.setVisibility(View.VISIBLE);
                    // WEBVIEWの座標をフッターの上にする
                    webParams.addRule(RelativeLayout.ABOVE, R.id.web_footer);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }
}
