// Stand-in for ActiveAndroid's @Column (library not served): marks a Model field as a table column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A stored field. {@code unique} makes the column UNIQUE with {@link #onUniqueConflict()} as its
 * conflict clause, unless the column belongs to {@link #uniqueGroups()}: then it is unique only
 * together with the other columns of each group, the i-th group using the i-th entry of
 * {@link #onUniqueConflicts()}. A field whose type is a Model holds the other row's Id and declares
 * a REFERENCES clause with {@link #onDelete()} / {@link #onUpdate()} (foreign keys are not enforced).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** SQLite conflict clauses. */
    enum ConflictAction { ABORT, IGNORE, REPLACE }

    /** SQLite foreign-key actions. */
    enum ForeignKeyAction { NO_ACTION, CASCADE }

    String name();

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.ABORT;

    ConflictAction[] onUniqueConflicts() default {};

    String[] uniqueGroups() default {};

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;
}
