// Stand-in for the outside JSON library's field-name annotation. The Skynet stand-in's Gson reads it
// through a FieldNamingStrategy.
package com.tds.gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    /**
     * Gson's SerializedName also takes alternate names, which this stub lacks.
     */
    String value();
}
