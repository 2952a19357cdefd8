/*
 * Wraps the results object, pre-creating message so parse can set html directly.
 */
package io.repro.android.message.markup;

import java.io.Serializable;

public class MessageResults implements Serializable {
    public RenderedMessage message;

    public MessageResults() {
        message = new RenderedMessage();
    }
}
