package storage;

/**
 * Thrown when SecurePrefs cannot open its storage.
 */
public class StorageException extends Exception {

    /**
     * Only a message is kept; no cause is attached.
     */
    public StorageException(String message) {
        super(message);
    }
}
