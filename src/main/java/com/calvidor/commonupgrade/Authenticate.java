/*
 * Authenticates a TcpClient with an encrypted handshake. A fixed request string is RC4-encrypted
 * and sent in a Package, and the reply's payload is RC4-decrypted and compared case-insensitively
 * with an expected string. Both public loops close the client and wait 500 ms after each failed
 * attempt. Success is stored on the client, so later calls return true without network traffic.
 */
package com.calvidor.commonupgrade;

import com.calvidor.mhub.virtual.upgrade.consts.UpgradeConsts;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.tcp.RC4;
import com.calvidor.mhub.virtual.upgrade.tcp.TcpClient;

import java.util.Arrays;

public class Authenticate {
	
	private final static String TAG = "Authenticate";
	
	/**
	 * retryCount is decremented before each attempt, so 5 allows up to five attempts, and 0 or a
	 * negative value still allows one.
	 */
	public boolean obtainAuthorization(TcpClient client, int retryCount) {

		boolean bAuthentication = false;
		
		do {
			retryCount--;
			bAuthentication = authenticate(client);
			if (bAuthentication) {
				Logcat.i(TAG, "授权是否成功：：" + bAuthentication);
				break;
			} else {
				try {
					close(client);
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Logcat.i(TAG, "授权：：" + bAuthentication);
		} while (!bAuthentication && retryCount > 0);
		
		return bAuthentication;
	}
	
    /**
     * 采取循环的方式进行授权认证
     * 循环进行授权认证，直到认证成功或线程停止标志生效
     * 
     * @param client TcpClient对象
     * @param isStop 线程停止标志
     */
	public void circleAuthenticate(TcpClient client, boolean isStop) {
		if (client == null) {
			throw new NullPointerException("circleAuthenticate, TcpClient is null.");
		}
		
		Logcat.d(TAG, "start to authenticate");
		// authenticate runs before the stop flag is read, so one attempt is made even when isStop
		// is true.
		while (!authenticate(client) && !isStop) {
			close(client);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Logcat.i(TAG, e.getStackTrace().toString());
			}
		}
		
	}
	
	/**
	 * 进行授权认证
	 * 
	 * @param client TcpClient对象
	 * @return 是否授权认证成功
	 */
	private boolean authenticate(TcpClient client) {
		if (client == null) {
			Logcat.w(TAG, "authenticate, TcpClient is null.");
			return false;
		}
		
		if (client.isAuthSucceeded()) {
			return true;
		}
		
		boolean isSucceeded = false;
		byte[] dataBytes = sendAuthPackage(client);
		if (dataBytes != null) {
			String data = null;
			try {
				// A reply that fails to parse or decrypt counts as a failed attempt and leaves the
				// client's auth flag unchanged.
				com.calvidor.mhub.virtual.upgrade.tcp.Package pkg = new com.calvidor.mhub.virtual.upgrade.tcp.Package(dataBytes);
				data = RC4.decrypt(pkg.getData(), "RC4_RESPONSE_KEY_PLACEHOLDER");
			} catch (Exception e) {
				Logcat.e(TAG, "Failed to parse respond data(auth): " + Arrays.toString(dataBytes));
				return isSucceeded;
			}
			isSucceeded = "SXYS.WRU".equalsIgnoreCase(data);
			// The flag is stored only after a decrypted reply, which lets the next call stop at
			// the isAuthSucceeded check.
			client.setAuthSucceeded(isSucceeded);
		}
		
		return isSucceeded;
	}
	
	/**
	 * 发送认证数据包
	 * 
	 * @param client TcpClient对象
	 * @return 服务器应答的数据包
	 */
	private byte[] sendAuthPackage(TcpClient client) {
		if (client == null) {
			Logcat.w(TAG, "sendAuthPackage, TcpClient is null.");
			return null;
		}
		
		byte[] data = null;
		try {
			data = RC4.encryptToByte("SXYS.SRV", "RC4_REQUEST_KEY_PLACEHOLDER");
		} catch (Exception e) {
			Logcat.i(TAG, e.getStackTrace().toString());
			return null;
		}
		
		//采取循环连接的方式，直到连接成功
		while (!client.connect(false)) {
			Logcat.d(TAG, "Failed to connect. circle");
			// The connect loop has no attempt limit, so this call blocks until a connection
			// succeeds.
			close(client);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Logcat.i(TAG, e.getStackTrace().toString());
			}
		}
		
		com.calvidor.mhub.virtual.upgrade.tcp.Package authPkg = new com.calvidor.mhub.virtual.upgrade.tcp.Package(
				1, UpgradeConsts.PROTOCOL_VERSION_VALUE, data);

		if (!client.send(authPkg.toBytes())) {
			Logcat.d(TAG, "Failed to send auth data.");
			return null;
		}

		data = client.receive();
		// A null or empty reply yields null, which authenticate treats as a failure.
		if (data == null || data.length < 1) {
			Logcat.d(TAG, "Failed to receive auth result.");
			return null;
		}
		return data;
	}
	
	/**
	 * 关闭连接
	 *
	 * @param client TCP连接类
	 */
	private void close(TcpClient client) {
		if (client == null) {
			return;
		}

		client.close();
	}

}
