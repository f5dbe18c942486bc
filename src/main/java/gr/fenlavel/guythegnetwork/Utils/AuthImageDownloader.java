package gr.fenlavel.guythegnetwork.Utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Universal Image Loader's downloader with the app's trust for https, the same as
 * Utilities.setUpSSLConn gives Ion; http is loaded as the base class does.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    private SSLSocketFactory mSSLSocketFactory;

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        // Only https connections get the factory; http connections are returned as the base class
        // made them.
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(getSSLSocketFactory());
        }
        return conn;
    }

    /**
     * Built once on first https use and then shared by every connection. Synchronized so loader
     * threads that start together build only one factory. A GeneralSecurityException is wrapped in
     * IOException, the only checked type createConnection may throw, so the load fails like a
     * network error.
     */
    private synchronized SSLSocketFactory getSSLSocketFactory() throws IOException {
        if (mSSLSocketFactory == null) {
            try {
                mSSLSocketFactory = Utilities.sslContext(Utilities.trustManagers()).getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return mSSLSocketFactory;
    }
}
