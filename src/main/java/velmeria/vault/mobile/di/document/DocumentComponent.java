package velmeria.vault.mobile.di.document;

import documents.DocumentRepository;
import documents.DocumentSync;

import mapping.DocumentMapper;

import upload.DocumentUploader;

/**
 * The document component.
 */
public interface DocumentComponent {
    /**
     * Returns an instance of [DocumentMapper]
     */
    DocumentMapper getDocumentMapper();

    /**
     * Returns an instance of [DocumentRepository]
     */
    DocumentRepository getDocumentRepository();

    /**
     * Returns an instance of [DocumentSync]
     */
    DocumentSync getDocumentSync();

    /**
     * Returns an instance of [DocumentUploader]
     */
    DocumentUploader getDocumentUploader();
}
