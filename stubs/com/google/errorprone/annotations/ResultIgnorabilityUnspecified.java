// Stand-in for the annotation com.google.errorprone.annotations.ResultIgnorabilityUnspecified that
// Google Play services ships (it is not in the served error_prone_annotations jar): not the real
// library; a marker with no effect on the code.
package com.google.errorprone.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.PACKAGE, ElementType.TYPE})
public @interface ResultIgnorabilityUnspecified {
}
