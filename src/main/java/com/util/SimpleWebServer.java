/*
 * Minimal HTTP/1.0 file server. start launches a thread that binds the port, prepares an AES
 * decryptor and accepts connections; each socket goes to a pool thread that reads the request
 * line, loads the file from the document root (or from the assets when no root is set) and writes
 * one response. Files with some extensions may begin with a text marker that flags Base64 or
 * AES/CBC content, which is decoded before sending. The request threads share the single Cipher
 * and guard it with the server's monitor. stop closes the listening socket, which ends the accept
 * loop, and interrupts the workers.
 */
package com.util;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleWebServer implements Runnable {

    private static final String TAG = "SimpleWebServer";

    private final int mPort;
    private final AssetManager mAssets;
    private final File mDocRoot;
    private final String mAESkey;

    /**
     * Cleared by stop; the accept loop checks it only between connections, so closing the socket
     * is what breaks a blocked accept.
     */
    private boolean mIsRunning;

    private ServerSocket mServerSocket;

    private ExecutorService mExecutorService;
    
    private Cipher mCipher;

    /**
     * 构造一个新的WebServer。注意，必须要调用#start()方法，服务器才会监听端口。
     * @param port WebServer要绑定的端口。
     * @param assets 响应GET请求的Assets。
     */
    public SimpleWebServer(int port, AssetManager assets, File docRoot, String AESkey) {
        mPort = port;
        mAssets = assets;
        mDocRoot = docRoot;
        // Core size 0, an unbounded maximum and a SynchronousQueue give each accepted connection
        // its own thread at once, reusing threads idle under 60 seconds and discarding the rest.
        mExecutorService = new ThreadPoolExecutor(
            0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
        
        mAESkey = AESkey;
    }

    /**
     * 启动web服务器
     */
    public void start() {
        mIsRunning = true;
        // run binds the socket on the new thread, so a port already in use shows up only as a
        // logged IOException, not here.
        new Thread(this).start();
    }

    /**
     * 关闭web服务器。
     */
    public void stop() {
        try {
            mIsRunning = false;

            if (null != mServerSocket) {
                // Closing the socket makes a blocked accept throw SocketException, which run
                // treats as a normal stop.
                mServerSocket.close();
                mServerSocket = null;

                // Reached only when run has bound a socket; shutdownNow interrupts the running
                // handlers.
                mExecutorService.shutdownNow();
                
                mCipher = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error closing the server socket.", e);
        }
    }

    /**
     * 返回web服务器绑定的端口。
     */
    public int getPort() {
        return mPort;
    }

    @Override
    public void run() {
        try {
            mServerSocket = new ServerSocket(mPort);
            
            // The cipher is set up after binding and before the first accept, so handlers never
            // see it before init runs.
            initCipher();
            while (mIsRunning) {
                Socket socket = mServerSocket.accept();
                mExecutorService.execute(new ServerThread(socket));
            }
        } catch (SocketException e) {
            // The server was stopped; ignore.
        } catch (IOException e) {
            Log.e(TAG, "Web server error.", e);
        }
    }
    
    private void initCipher() {
        try {
            String algorithmStr = "AES/CBC/NoPadding";//设置密码方案
            mCipher = Cipher.getInstance(algorithmStr);
            // The UTF-8 bytes of the key string serve as both the AES key and the IV, and CBC
            // needs a 16-byte IV, so only a 16-byte key passes init. Any failure here is only
            // printed, which makes later decryption throw and loadContent send the stored bytes.
            SecretKeySpec keyspec = new SecretKeySpec(mAESkey.getBytes("utf-8"),"AES");//设置密钥和密码流算法
            IvParameterSpec ivspec = new IvParameterSpec(mAESkey.getBytes("utf-8"));

            // Decrypt mode only; doFinal resets the cipher to this initialised state, so one
            // instance serves successive requests.
            mCipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = null;
        PrintStream output = null;
        String route = null;

        try {
            // Read HTTP headers and parse out the route.
            reader = new BufferedReader(
                new InputStreamReader(socket.getInputStream()));

            String line;
            // Stops at the blank line that ends the headers or at end of stream, where readLine
            // gives null; only the first GET line is used, so other methods leave route null.
            while (!TextUtils.isEmpty(line = reader.readLine())) {
                if (line.startsWith("GET /")) {
                    // Example: "GET /img/a.png?v=2 HTTP/1.1" gives start 5 and end at the space
                    // before HTTP, so route is "img/a.png?v=2", and the query is then cut to leave
                    // "img/a.png".
                    int start = line.indexOf('/') + 1;
                    int end = line.indexOf(' ', start);
                    route = line.substring(start, end);
                    int queryStart = route.indexOf("?");
                    // Only a positive index trims, so a route that starts with '?' keeps it.
                    if (queryStart > 0) {
                        route = route.substring(0, queryStart);
                    }
                    break;
                }
            }

            // Output stream that we send the response to
            output = new PrintStream(socket.getOutputStream());

            // Prepare the content to send.
            if (null == route) {
                // A request with no GET line, e.g. a POST or an empty request, gets a bare 500
                // status line with no headers.
                writeServerError(output);
                return;
            }

            byte[] bytes = loadContent(route);
            // null means the file was not found or resolved outside the document root.
            if (null == bytes) {
                writeServerError(output);
                return;
            }

            // Send out the content.
            output.println("HTTP/1.0 200 OK");
            // The headers end with the blank line from println(), the body follows as raw bytes,
            // and closing the stream in finally marks its end for the client.
            output.println("Content-Type: " + detectMimeType(route));
            output.println("Content-Length: " + bytes.length);
            output.println();
            output.write(bytes);
            output.flush();
        } finally {
            // Closing a socket's stream also closes the socket itself.
            if (null != output) {
                output.close();
            }
            if (null != reader) {
                reader.close();
            }
        }
    }

    /**
     * 返回服务器错误。
     */
    private void writeServerError(PrintStream output) {
        output.println("HTTP/1.0 500 Internal Server Error");
        output.flush();
    }

    private byte[] loadContent(String fileName) throws IOException {
        InputStream input = null;
        byte[] originBytes = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // A non-null document root with a non-empty path selects the file system; otherwise
            // the route names an asset.
            if (mDocRoot != null && 0 != "".compareTo(mDocRoot.toString()) ) {
                // 资源所在路径是在文档根目录里
                File file = new File(mDocRoot, fileName);
                // Rejects routes such as "../x" that resolve outside the root; the
                // FileNotFoundException is caught below and becomes a 500.
                if (!isInsideDocRoot(file)) {
                    throw new FileNotFoundException(fileName);
                }
                input = new FileInputStream(file);
            } else {
                // 资源所在路径是在assets文件夹里
                input = mAssets.open(fileName);
            }
            byte[] buffer = new byte[1024];
            int size = 0;
            while (-1 != (size = input.read(buffer))) {
                output.write(buffer, 0, size);
            }
            output.flush();
            
            // Only these extensions are checked for a marker; all other files are sent exactly as
            // stored.
            if( fileName.endsWith(".js") 
                    || fileName.endsWith(".json")
                    || fileName.endsWith(".proto") 
                    || fileName.endsWith(".html")
                    || fileName.endsWith(".png")
                    || fileName.endsWith(".mp3")
                    || fileName.endsWith(".webp")
                    || fileName.endsWith(".jpg")) {
                
                originBytes = output.toByteArray();  
                try {
                    // The marker test reads the whole buffer as text in the platform charset, and
                    // both branches drop the first 8 bytes before decoding.
                    if (output.toString().startsWith("SALTED.")) {
                        byte[] saltedBytes = Arrays.copyOfRange(originBytes, 8, originBytes.length);
                        originBytes = Base64.decode(saltedBytes, Base64.DEFAULT);
                    }
                    else if (output.toString().startsWith("SALINE.")){                        
                        byte[] encryptedBytes = Arrays.copyOfRange(originBytes, 8, originBytes.length);
                        // one cipher serves every request thread
                        synchronized (this) {
                            originBytes = mCipher.doFinal(encryptedBytes);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "failed to decode file:" + fileName);
                    Log.e(TAG, e.toString());                  
                    // Any decode failure, e.g. bad Base64 or ciphertext whose length is not a
                    // multiple of 16 under NoPadding, falls back to sending the stored bytes
                    // unchanged.
                    originBytes = output.toByteArray();
                } finally {
                    Log.d(TAG, "load file:" + fileName);
                }
            }
            else
            {
                originBytes = output.toByteArray();
            }
        } catch (FileNotFoundException e) {
            // Missing file; the caller answers with a server error.
            originBytes = null;
        } finally {
            if (null != input) {
                input.close();
            }
        }
        return originBytes;
    }

    private boolean isInsideDocRoot(File file) throws IOException {
        String rootPath = mDocRoot.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator stops a sibling such as /data/www2 from matching root /data/www;
        // the root itself also fails, because it lacks the trailing separator.
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * JSON is served as text/plain, and any unlisted type, including png, mp3 and jpg, is served
     * as application/octet-stream.
     */
    private String detectMimeType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        } else if (fileName.endsWith(".html")) {
            return "text/html";
        } else if (fileName.endsWith(".json")) {
            return "text/plain";
        } else if (fileName.endsWith(".css")) {
            return "text/css";
        } else if (fileName.endsWith(".js")) {
            return "application/javascript";
        } else {
            return "application/octet-stream";
        }
    }

    class ServerThread implements Runnable {
        private Socket mSocket;

        public ServerThread(Socket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            try {
                handle(mSocket);
                mSocket.close();
            } catch (SocketException e) {
                // The connection was closed; ignore.
            } catch (IOException e) {
                // A SocketException from a client that went away is dropped silently; other I/O
                // errors are logged.
                Log.e(TAG, "Web server error.", e);
            }
        }
    }
}
