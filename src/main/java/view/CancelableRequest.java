/*
 * Makes one drawer-menu item fold open and shut: the header's click listener is this object, and
 * each click flips the content's visibility and turns the icon. cancel() closes the item from
 * code, and release() unhooks the header.
 */
package view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * ドロワーメニューの開閉できる項目。見出しを押すと中身を開閉し、アイコンを回す。
 */
public final class CancelableRequest implements View.OnClickListener {

    /**
     * Not final because release() clears it.
     */
    private LinearLayout header;
    private final LinearLayout content;
    private final ImageView icon;

    public CancelableRequest(LinearLayout header, LinearLayout content, ImageView icon) {
        this.header = header;
        this.content = content;
        this.icon = icon;
        // With a null header no click is hooked up, and only cancel() changes the item.
        if (header != null) {
            header.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (content == null) {
            return;
        }
        // Anything not VISIBLE, INVISIBLE as well as GONE, counts as closed, so the click opens
        // it.
        boolean open = content.getVisibility() != View.VISIBLE;
        content.setVisibility(open ? View.VISIBLE : View.GONE);
        if (icon != null) {
            // Turned 180 degrees while open, back to 0 when closed.
            icon.setRotation(open ? 180f : 0f);
        }
    }

    /** 閉じる */
    public void cancel() {
        if (content != null) {
            content.setVisibility(View.GONE);
        }
        if (icon != null) {
            icon.setRotation(0f);
        }
    }

    /** 見出しのリスナーを外す */
    public void release() {
        if (header != null) {
            header.setOnClickListener(null);
            // Clearing the reference makes a second release() do nothing.
            header = null;
        }
    }
}
