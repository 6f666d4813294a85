/*
 * Wraps one socket connection to a fixed address and port and moves bytes both ways. connect opens
 * the socket with a 20-second read timeout and can start a thread that loops receiveInner until
 * the stream ends or close is called. In block mode that loop passes raw chunks to the shared
 * ITcpCallback; otherwise it splits the stream into frames of an 8-byte header plus the length
 * read at mLenStartIndex. Without the thread, receive reads one frame on the caller's thread.
 * close resets the running, auth and callback state, so connect can be called again.
 */
package com.calvidor.mhub.virtual.upgrade.tcp;

import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.utils.ConversionTypeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpClient {

    private static final String TAG = "TcpClient";

    /**
     * 默认长度.
     */
    private static final int DEFAULT_SIZE = 1024;

    /**
     * 默认超时时间.
     */
    private static final int DEFAULT_TIMEOUT = 20 * 1000;

    /**
     * 读消息的最大长度.
     */
    private int mSize;

    /**
     * 超时时间.
     */
    private int mTimeout;

    /**
     * 包头中长度字段的起始索引.
     */
    private int mLenStartIndex = 0;

    /**
     * socket地址.
     */
    private String mAddress;

    /**
     * socket端口号.
     */
    private int mPort;

    /**
     * 是否阻塞模式.
     */
    private boolean mIsBlock = false;

    /**
     * 接收数据回调方法.
     */
    private ITcpCallback mTcpCallback;

    /**
     * 是否正在运行.
     */
    private volatile boolean mRunning = false;

    private Socket mSocket = null;

    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;

    /**
     * 接收线程.
     */
    private Thread mReceivedThread = null;

    /**
     * 认证标识.
     */
    private volatile boolean mAuthSucceeded = false;

    /**
     * TCP连接类构造.
     * @param address 地址
     * @param port 端口号
     * @param lenStartIndex 长度字段的起始索引
     */
    public TcpClient(String address, int port, int lenStartIndex) {
        // This uses non-block mode with no callback, so frames reach a caller only through receive
        // or a callback set later.
        this(address, port, false, DEFAULT_SIZE, lenStartIndex, null);
    }

    /**
     * TCP连接类构造.
     * @param address 地址
     * @param port 端口号
     * @param size 分包大小
     * @param lenStartIndex 长度字段的起始索引
     */
    public TcpClient(String address, int port, int size, int lenStartIndex) {
        this(address, port, false, size, lenStartIndex, null);
    }

    /**
     * TCP连接类构造.
     * @param address 地址
     * @param port 端口号
     * @param isBlock 是否为阻塞模式
     * @param lenStartIndex 长度字段的起始索引
     */
    public TcpClient(String address, int port, boolean isBlock, int lenStartIndex, ITcpCallback callback) {
        this(address, port, isBlock, DEFAULT_SIZE, lenStartIndex, callback);
    }

    /**
     * TCP连接类构造.
     * @param address 地址
     * @param port 端口号
     * @param isBlock 是否为阻塞模式
     * @param size 分包大小
     * @param lenStartIndex 长度字段的起始索引
     */
    public TcpClient(String address, int port, boolean isBlock, int size, int lenStartIndex, ITcpCallback callback) {
        mAddress = address;
        mPort = port;
        mTcpCallback = callback;
        mIsBlock = isBlock;
        // A size outside 1..5120 falls back to 1024, so both 0 and 8192 become 1024. mSize caps
        // each single read, not the frame length.
        if (size <= 0 || size > 5 * 1024) {
            size = DEFAULT_SIZE;
        }
        mSize = size;

        if (lenStartIndex < 0) {
            lenStartIndex = 0;
        }
        mLenStartIndex = lenStartIndex;

        mTimeout = DEFAULT_TIMEOUT;
    }

    /**
     * @return the mAuthSucceeded
     */
    public boolean isAuthSucceeded() {
        // The flag is only stored here. It is set through setAuthSucceeded and cleared by close,
        // and it is volatile so a value set on one thread is seen by others.
        return mAuthSucceeded;
    }

    /**
     * @param authSucceeded the mAuthSucceeded to set
     */
    public void setAuthSucceeded(boolean authSucceeded) {
        mAuthSucceeded = authSucceeded;
    }

    /**
     * The receive paths copy this field again before each delivery, so swapping it while the
     * thread runs takes effect from the next chunk or frame.
     */
    public void setTcpCallback(ITcpCallback callback) {
        mTcpCallback = callback;
    }

    /**
     * 连接服务器.
     * @param isStartRcvThread 是否开启监听线程
     * @return 连接成功返回true;否则返回false
     */
    public boolean connect(boolean isStartRcvThread) {
        // Runs under the same lock as close. mRunning makes a repeat call while connected return
        // true without opening a second socket.
        synchronized (this) {
            if (mRunning) {
                Logcat.w(TAG, "Already connected.");
                return true;
            }
            mRunning = true;
            try {
                mSocket = new Socket(mAddress, mPort);
                // A read that waits longer than mTimeout throws SocketTimeoutException.
                mSocket.setSoTimeout(mTimeout);
                mInputStream = mSocket.getInputStream();
                mOutputStream = mSocket.getOutputStream();

                // The thread is started only after both streams are assigned, because receiveInner
                // reads mInputStream directly.
                if (isStartRcvThread) {
                    mReceivedThread = new Thread("TcpClient Receive Thread") {
                        @Override
                        public void run() {
                            receiveInner();
                        }
                    };
                    mReceivedThread.start();
                }

            } catch (Exception e) {
                Logcat.e(TAG, "Failed to connect. Address:" + mAddress + ", Port:" + mPort);
                // Clearing the flag lets a later connect try again.
                mRunning = false;
                return false;
            }
            return true;
        }
    }

    /**
     * 发送消息.
     * @param data 发送的消息内容
     * @return 发送成功返回true;否则返回false
     */
    public boolean send(byte[] data) {
        // Null data throws rather than returning false. A false result means the stream is not
        // open or the write failed.
        if (data != null) {
            return sendInner(data);
        } else {
            throw new NullPointerException("data is null.");
        }
    }

    public boolean send(byte[] data, ITcpCallback callback) {
        if (data != null) {
            // The callback is replaced before writing, so errors from this write and data received
            // afterwards go to it.
            mTcpCallback = callback;
            return sendInner(data);
        } else {
            throw new NullPointerException("data is null.");
        }
    }

    /**
     * 接收消息.
     * @return 接收到的消息内容
     */
    public byte[] receive() {
        // Reads on the calling thread from the same stream as the receive thread, so the two would
        // split frames between them. Returns null on any exception, including a timeout, and also
        // when the stream ends before any byte.
        try {
            return readBuffer();
        } catch (Exception e) {
            Logcat.e(TAG, "Failed to receive data.");
            return null;
        }
    }

    /**
     * 关闭socket.
     */
    public void close() {
        // Clearing mRunning first ends the receive loop. Closing the socket makes a pending read
        // throw, and the loop's catch then finds mTcpCallback already null, so it reports no
        // error.
        synchronized (this) {
            mRunning = false;
            mAuthSucceeded = false;
            mTcpCallback = null;

            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (Exception e) {
                }
                mInputStream = null;
            }

            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (Exception e) {
                }
                mOutputStream = null;
            }

            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (Exception e) {
                }
                mSocket = null;
            }

            if (mReceivedThread != null) {
                mReceivedThread.interrupt();
                mReceivedThread = null;
            }
        }
    }

    /**
     * 发送消息.
     * @param data 发送的消息内容
     * @return 发送成功返回true;否则返回false
     */
    private boolean sendInner(byte[] data) {
        try {
            // When not connected, this returns false without calling onError. Only an exception
            // from write or flush reaches the callback.
            if (mOutputStream != null && mSocket != null
                    && !mSocket.isOutputShutdown()) {
                mOutputStream.write(data);
                mOutputStream.flush();
                return true;
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Failed to send. Address:" + mAddress + ", Port:" + mPort);
            // Copying the field to a local means a concurrent close that nulls it cannot cause a
            // NullPointerException between the check and the call.
            ITcpCallback callback = mTcpCallback;
            if (callback != null) {
                callback.onError(e);
            }
        }
        return false;
    }

    /**
     * 接收消息.
     */
    private void receiveInner() {
        // Each pass reads one chunk or frame. An exception is reported and the loop goes on while
        // mRunning holds, so an idle connection reports a timeout to onError about every 20
        // seconds until data arrives or close is called.
        while (mRunning) {
            try {
                if (mIsBlock) {
                    blockProcess();
                } else {
                    nonBlockProcess();
                }
            } catch (Exception e) {
                Logcat.e(TAG, "Failed to receive data. Address:" + mAddress + ", Port:" + mPort);
                ITcpCallback callback = mTcpCallback;
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    }

    /**
     * 阻塞方式接收消息.
     * @throws IOException 结束异常
     */
    private void blockProcess() throws IOException {
        // Passes each raw chunk on as it arrives, with no frame splitting. End of stream is then
        // signalled once as (null, true), and the receive loop ends.
        int len;
        // With mSize 1024, a 3000-byte burst arrives as at least three callbacks.
        byte[] rcvBytes = new byte[mSize];
        while ((len = mInputStream.read(rcvBytes)) != -1) {
            byte[] bytes = new byte[len];
            System.arraycopy(rcvBytes, 0, bytes, 0, len);

            ITcpCallback callback = mTcpCallback;
            if (callback != null) {
                callback.onReceived(bytes, false);
            }
        }
        Logcat.i(TAG, "blockProcess: received data.");
        mRunning = false;
        ITcpCallback callback = mTcpCallback;
        if (callback != null) {
            callback.onReceived(null, true);
        }
    }

    /**
     * 非阻塞方式接收消息.
     * @throws IOException 结束异常
     */
    private void nonBlockProcess() throws IOException {
        byte[] bytes = readBuffer();
        Logcat.i(TAG, "nonBlockProcess: received data, length: " + (bytes == null ? 0 : bytes.length));
        // Null means the stream ended, which ends the receive loop.
        if (bytes == null) {
            mRunning = false;
        }
        ITcpCallback callback = mTcpCallback;
        if (callback != null) {
            // Each complete frame, header included, is passed with isCompleted true. If the stream
            // ends mid-frame, the partial bytes come first and null follows on the next pass.
            callback.onReceived(bytes, true);
        }
    }

    /**
     * 读取一个完整的数据包(8字节包头加包头中声明的数据长度).
     * @return 读取到的数据包,流结束时为null或已读到的部分
     * @throws IOException 读取异常
     */
    private byte[] readBuffer() throws IOException {
        int len;
        int contentLen = 0;
        int totalLen = 0;
        // Each read takes at most mSize bytes, so a large frame builds up over several reads. The
        // reads stop at the 8-byte header and then at the frame's end, so the bytes of the next
        // frame stay in the stream.
        byte[] buffer = new byte[Math.max(mSize, 8)];
        byte[] readBytes = null;

        // Reads first ask for what the 8-byte header still lacks, then for min(buffer length,
        // bytes left in the frame). With mSize 1024 and a declared length of 3000, the body reads
        // ask for 1024, 1024 and then 952, for 3008 bytes in all.
        while ((len = mInputStream.read(buffer, 0, totalLen < 8 ? 8 - totalLen
                : Math.min(buffer.length, contentLen + 8 - totalLen))) != -1) {
            if (totalLen == 0) {
                totalLen += len;
                readBytes = new byte[totalLen];
                System.arraycopy(buffer, 0, readBytes, 0, totalLen);
            } else {
                byte[] tempBuffer = readBytes;
                int tempBufferLen = totalLen;
                totalLen += len;
                readBytes = new byte[totalLen];
                System.arraycopy(tempBuffer, 0, readBytes, 0, tempBufferLen);
                System.arraycopy(buffer, 0, readBytes, tempBufferLen, len);
            }
            // Header reads never go past 8, so totalLen always passes through 8 exactly and the
            // length is read once. For Package frames the length sits at offset 2.
            if (totalLen == 8) {
                contentLen = ConversionTypeUtils.getReverseBytesInt(readBytes, mLenStartIndex);
            }

            // Before the header is complete, contentLen is 0 and totalLen is below 8, so this
            // cannot match early. A frame declaring length 0 ends at 8 bytes.
            if (totalLen == contentLen + 8) {
                break;
            }
        }

        return readBytes;
    }

    /**
     * 获取TCPClient的输入流.
     * @return TCPClient的输入流
     */
    public InputStream getTcpClientInputStream() {
        // Returns null before connect and after close. Reading from it directly takes bytes from
        // the same stream that receive and the receive thread use.
        return mInputStream;
    }

    /**
     * 设置分包大小.
     * @param size 分包大小
     */
    public void setBuffer(int size) {
        // Unlike the constructor, this does not clamp the size. It applies only to later reads,
        // and readBuffer still allocates at least 8 bytes.
        mSize = size;
    }

}
