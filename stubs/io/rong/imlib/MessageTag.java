// Stand-in for the IM SDK's message type annotation (io.rong.imlib.MessageTag): the object name a
// content class travels under and whether it is stored (ISPERSISTED) and counted as unread
// (ISCOUNTED, which includes ISPERSISTED).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value() default "";

    int flag() default NONE;
}
