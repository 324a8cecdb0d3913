package velmeria.vault.mobile.common.document;

import java.util.Set;

import z2.a_2;

public final class DocumentFieldNames {
    public static final DocumentFieldNames INSTANCE = null;

    /**
     * Fixed set of field names treated as restricted, built once when the class loads.
     */
    public static final Set<String> restrictedFieldNames = a_2.N(new String[]{"owner__v", "coordinator__v"});

}
