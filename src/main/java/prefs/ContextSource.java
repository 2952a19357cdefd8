package prefs;

import android.content.Context;

/**
 * Hands SecurePrefs the context whose preferences it opens; j() returns it.
 */
public abstract class ContextSource {

    public abstract void c();

    public abstract void d();

    public abstract void e();

    public abstract Context j();

    public abstract void q();
}
