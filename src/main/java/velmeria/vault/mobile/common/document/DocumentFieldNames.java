/*
 * Holds a fixed set of two document field names, built once with Kotlin's setOf.
 */
package velmeria.vault.mobile.common.document;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class DocumentFieldNames {
    public static final DocumentFieldNames INSTANCE = null;

    public static final Set<String> restrictedFieldNames = SetsKt.setOf(new String[]{"owner__v", "coordinator__v"});

}
