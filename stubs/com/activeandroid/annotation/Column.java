// Stands in for ActiveAndroid's @Column (com.activeandroid.annotation): a model field stored in a
// table column, optionally unique (with its conflict action), indexed, or referencing a model.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction { FAIL, REPLACE }

    enum ForeignKeyAction { NO_ACTION }

    String name();

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    boolean index() default false;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;
}
