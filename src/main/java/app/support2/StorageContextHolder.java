package app.support2;

import android.content.Context;

final class StorageContextHolder extends prefs.ContextSource {
    final Context context;

    StorageContextHolder(Context context) {this.context = context;}

    @Override public void c() {}
    @Override public Context j() { return context; }
    @Override public void d() {}
    @Override public void e() {}
    @Override public void q() {}
}
