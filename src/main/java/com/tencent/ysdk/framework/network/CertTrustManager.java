/*
 * Lazily creates one shared trust manager. The constructor tries to build the delegate from a JKS
 * key store loaded from a file named trustedCerts, and falls back to the platform default trust
 * managers when the JKS store type is unavailable. getInstance uses double-checked locking on the
 * volatile field. It returns null if construction threw, so a later call tries again.
 */
package com.tencent.ysdk.framework.network;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * @description: 将证书校验委托给密钥库或系统默认信任管理器的 X509 信任管理器。
 */
public class CertTrustManager implements X509TrustManager {
	
    //单例模式，懒加载
    private static volatile CertTrustManager instance;
    
    //构造函数
    private CertTrustManager() throws Exception {
    	
    	TrustManager[] trustManagers; 
    	TrustManagerFactory tmf;		
    	
    	KeyStore ks = null;
    	
		try{
			//获取失败时 ks 为 null，改用系统默认的信任管理器
			ks = KeyStore.getInstance("JKS");
		}catch(Exception e1){
			e1.printStackTrace();
		}		
								
		//没有密钥库，采用系统默认的信任管理器
		if(ks == null){
			// Passing a null key store makes the factory use the platform's default trusted
			// certificates.
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore)null);
			trustManagers=tmf.getTrustManagers();
		} else {
			FileInputStream in = null;
		    try {
		        in = new FileInputStream("trustedCerts");
			    
			    String keyPassphrase = "passphrase";		
				
				ks.load(in, keyPassphrase.toCharArray());
				
				// Any failure in opening the file, loading the store or obtaining this provider
				// propagates out of the constructor.
				tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
				tmf.init(ks);
		        trustManagers = tmf.getTrustManagers();
		    } finally {
				if(in != null)					
					in.close();
		    }
		}
					   	
    	//获取 "X509TrustManager"
    	for(int i=0; i<trustManagers.length; i++){
    		if(trustManagers[i] instanceof X509TrustManager){
    			delegate = (X509TrustManager)trustManagers[i];
        	break;
    		}
    	}
    	
    	if(null == delegate){
    		throw new Exception("Couldn't initialize");
    	}
	}
    
    public static CertTrustManager getInstance() {
    	if(instance == null){
    		synchronized(CertTrustManager.class){
    			if(instance == null){
	    			try{
	    				instance = new CertTrustManager();    				
	    			}catch(Exception e){
	    				e.printStackTrace();
	    				instance=null;
	    			}		
    			}
    		}
    	} 				
        return instance;
    }

    X509TrustManager delegate;
    
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    		throws CertificateException {
    	
    	delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
    		throws CertificateException {
    	
    	delegate.checkServerTrusted(chain, authType);
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers() {
    	
        return delegate.getAcceptedIssuers();
    }
    
}
