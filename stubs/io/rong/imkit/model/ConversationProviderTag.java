// Stand-in for the IM SDK's conversation template annotation
// (io.rong.imkit.model.ConversationProviderTag): the conversation type name a template renders.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ConversationProviderTag {
    /** Conversation.ConversationType name, e.g. "private". */
    String conversationType();

    int portraitPosition() default 1;
}
