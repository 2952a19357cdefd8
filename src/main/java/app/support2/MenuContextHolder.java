package app.support2;

import android.content.Context;

final class MenuContextHolder extends prefs.ContextSource {
    final Context context;

    MenuContextHolder(Context context) {this.context = context;}

    @Override public void c() {}
    @Override public Context j() { return context; }
    @Override public void d() {}
    @Override public void e() {}
    @Override public void q() {}
}
