/*
 * Unchecked exception for upload failures; the single-cause constructor reuses that cause's
 * message.
 */
package app.jump;

public final class UploadException extends RuntimeException {
    public UploadException(String message) {
        super(message);
    }

    public UploadException(Exception e) {
        super(e.getMessage(), e);
    }

    public UploadException(String message, Exception e) {
        super(message, e);
    }
}
