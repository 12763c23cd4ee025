/*
 * Callback used by the upload parts and the copy loop for progress, skipping and cancellation.
 */
package cn.com.lannotro.commons.http;

public interface StreamListener {

    void transfer(long transfer);

    void total(long total);

    boolean isCancel();

    long getSkipSize();

    void cancel();
}
