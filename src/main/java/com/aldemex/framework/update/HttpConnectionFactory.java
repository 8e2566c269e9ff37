/*
 * Prepares HttpURLConnections to request JSON and, for https URLs, installs a fresh SSL socket
 * factory and a hostname verifier. Callers take the shared instance from getInstance and call
 * initHttpConfig before connecting. The inner trust manager and verifier print each check to
 * stdout, then leave the decision to the platform defaults. Setup errors are printed, not thrown.
 */
package com.aldemex.framework.update;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@NBSInstrumented
public class HttpConnectionFactory {  
   
    private static HttpConnectionFactory INSTANCE;  
    /**
     * Shared by every https connection this factory configures.
     */
    private myX509TrustManager xtm = new myX509TrustManager();  
    private myHostnameVerifier hnv = new myHostnameVerifier();

    public static HttpConnectionFactory getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new HttpConnectionFactory();
        }
        return INSTANCE;
    }

    public void initHttpConfig(HttpURLConnection connection , String targetUrl){
        try {
            // The prefix test is case-sensitive, so only lowercase https URLs are cast; a
            // non-https connection reaching the cast would throw ClassCastException, which is
            // caught below.
            if (targetUrl !=null && StringUtil.isNotEmpty(targetUrl, true) && targetUrl.startsWith("https://")) {
                connection.setRequestProperty("Accept", "application/json");
                initHttpsConfig((HttpsURLConnection) connection);
            }else{//非HttpsURLConnection须手动设置connection的参数
                connection.setRequestProperty("Accept", "application/json");
            }
        }catch (Exception exception){
            // Errors are printed and not rethrown, so the caller continues with whatever was
            // configured before the failure.
            exception.printStackTrace();
        }
    }

    //初始化https网络连接配置
    public void initHttpsConfig(HttpsURLConnection httpsConnection) {
        TrustManager[] tm = { xtm };
        try {
            // A new context is built for each connection, with the logging trust manager as its
            // only trust manager.
            SSLContext ctx = SSLContext.getInstance("SSL");
            ctx.init(null, tm, new SecureRandom());
            httpsConnection.setSSLSocketFactory(ctx.getSocketFactory());
            httpsConnection.setHostnameVerifier(hnv);
        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    class myX509TrustManager implements X509TrustManager {

        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // chain[0] is the server's own certificate, and it is logged before the check is
            // delegated.
            System.out.println("cert: " + chain[0].toString() + ", authType: "
                    + authType);
            // 交由系统默认的证书校验
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        /**
         * Initialising with a null KeyStore selects the system trust store, and the first
         * X509TrustManager found is returned. Security errors become CertificateException so that
         * checkServerTrusted can rethrow them.
         */
        private X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

    }

    class myHostnameVerifier implements HostnameVerifier {
        /**
         * The printed host comparison does not affect the result, which is whatever the platform
         * default verifier returns.
         */
        public boolean verify(String hostname, SSLSession session) {
            System.out.println("Warning: URL Host: " + hostname + " vs. "
                    + session.getPeerHost());
            // 交由系统默认的主机名校验
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
