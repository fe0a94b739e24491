package me.welretor.http;

/**
 * Receives the upload progress of a request body, as the number of bytes written since the last call.
 */
public interface UploadProgressListener {
	void onUploadTransferUpdate(long bytesWritten);
}
