/*
 * Fetches HTTP resources with GET, either as text or as a file saved through FileUtils, and checks
 * names against the app's bundled assets. The text methods join response lines into one string.
 * download swallows errors and returns what was read, while downloadFirst rethrows them. The file
 * download skips the network when a local copy already matches the expected length. Otherwise it
 * opens a connection with getFromUrl and hands its stream to FileUtils, whose storage choice comes
 * from the bUseSD field.
 */
package com.veldetro.andriod.daily.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载类
 */
public class HttpDownloader
{
    private Context context   = null;
    /**
     * Passed to FileUtils on each file download to pick external storage or private files, so set
     * it before calling download.
     */
    private boolean bUseSD    = true;
    private String  strFilePath = null;


    public HttpDownloader(Context cxt, boolean showTips)
    {
        context = cxt;
    }

    /** Getter */
    public String getStrFilePath()
    {
        return strFilePath;
    }

    /** Setter */
    public void setStrFilePath(String strFilePath)
    {
        this.strFilePath = strFilePath;
    }

    /** Getter */
    public boolean isbUseSD()
    {
        return bUseSD;
    }

    /** Setter */
    public void setbUseSD(boolean bUseSD)
    {
        this.bUseSD = bUseSD;
    }


    // 根据URL下载数据，并返回String类型的内容
    public String download(String urlStr)
    {
        StringBuilder sb = new StringBuilder();
        URL url = null;
        InputStream in = null;
        HttpURLConnection urlConn = null;
        BufferedReader reader = null;

        try
        {
            url = new URL(urlStr);
            urlConn = (HttpURLConnection) url.openConnection();// 打开连接
            // Connect and read each wait up to 30 seconds before throwing, which this method
            // catches.
            urlConn.setConnectTimeout(30000);
            urlConn.setReadTimeout(30000);
            urlConn.setRequestMethod("GET");
            urlConn.connect();// 连接服务器

            {
                in = urlConn.getInputStream();

                // available() counts only bytes readable without blocking, so this is a starting
                // capacity and the builder still grows as needed.
                int size = in.available();
                sb.ensureCapacity(size);

                reader = new BufferedReader(new InputStreamReader(in));
                String strLine = "";
                
                // readLine strips line terminators, so a body of two lines 'a' and 'b' is returned
                // as 'ab'.
                while ((strLine = reader.readLine()) != null)
                {
                    sb.append(strLine);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError  outOfMemoryESS)
        {
            // A very large body that exhausts memory is caught here too, leaving the lines read
            // before it.
            outOfMemoryESS.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (urlConn != null)
            {
                urlConn.disconnect();// 断开连接，释放资源，待数据处理完成后才可断开
            }
        }

        // On any failure this is the text gathered so far, possibly empty, so callers cannot tell
        // an error from an empty body.
        return sb.toString();
    }

    // 根据URL下载数据，并返回String类型的内容，出错时抛出异常
    public String downloadFirst(String urlStr) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        URL url = null;
        InputStream in = null;
        HttpURLConnection urlConn = null;
        BufferedReader reader = null;

        try
        {
            url = new URL(urlStr);
            urlConn = (HttpURLConnection) url.openConnection();// 打开连接
            // Timeouts are 10 seconds here, and failures reach the caller instead of becoming an
            // empty string.
            urlConn.setConnectTimeout(10000);
            urlConn.setReadTimeout(10000);
            urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Connection", "close");
            urlConn.connect();// 连接服务器
            
            {
                in = urlConn.getInputStream();

                int size = in.available();
                sb.ensureCapacity(size);

                reader = new BufferedReader(new InputStreamReader(in));
                String strLine = "";

                while ((strLine = reader.readLine()) != null)
                {
                    sb.append(strLine);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Disconnecting comes before closing the streams, and a close that throws here
            // propagates to the caller.
            if (urlConn != null)
            {
                urlConn.disconnect();// 断开连接，释放资源，待数据处理完成后才可断开
            }
            
            if (in != null) {
                in.close();
            }
            
            if (reader != null) {
                reader.close();
            }
        }

        return sb.toString();
    }
    
    public long download(String urlStr, String path, String fileName, long serverFileLength)
    {
        // 如果文件存在就不下载，返回文件大小，反之下载并返回文件大小，返回-1，表示下载失败
        FileUtils fileUtils = new FileUtils(context, bUseSD);

        // Example: a 500-byte local file with serverFileLength 500 is returned at once; with 600
        // it is downloaded again; with 0, any non-empty local file counts as complete.
        if (fileUtils.isExist(path + fileName))
        {
        	long fileLen = fileUtils.getFileLength(path + fileName);
			if (serverFileLength != 0)
			{
				if (fileLen == serverFileLength) {
					return fileLen;
				}
			} else {
				if (fileLen != 0){
					return fileLen;
				}
			}
        }

        // Stays -1, the failure value, when the connection fails before writing starts.
        long length = -1;
        HttpURLConnection urlConn = null;
        try
        {   
            // An HTTP error status makes getInputStream throw, which leaves length at -1.
            urlConn = getFromUrl(urlStr);
            InputStream input = urlConn.getInputStream();

            // The input stream is closed inside writeToSDPATHFromInput, so only the connection is
            // released here.
            length = fileUtils.writeToSDPATHFromInput(path, fileName, input);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (urlConn != null)
        {
            urlConn.disconnect();// 断开连接，释放资源，待数据处理完成后才可断开
        }

        return length;
    }

    /**
     * Returns an already connected GET connection with 120-second timeouts; the caller owns it and
     * must disconnect it after reading.
     */
    public HttpURLConnection getFromUrl(String urlStr) throws IOException
    {
        URL url = new URL(urlStr);

        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setRequestMethod("GET");
        urlConn.setConnectTimeout(120000);
        urlConn.setReadTimeout(120000);
        urlConn.setRequestProperty("Connection", "close");// 短连接
        urlConn.connect();// 连接服务器
        return urlConn;
    }

    public boolean judgeFileIsExist(String strPath)
    {
        // A null or empty path counts as present.
        if (strPath == null || strPath.length() == 0)
        {
            return true;
        }
        AssetManager am = context.getAssets();
        String[] fileNames = null;
        // Example: 'img/Logo.PNG' gives the target 'Logo.PNG' and the folder 'img', whose listing
        // is then searched.
        String[] strArr = strPath.split("/");
        if (strArr != null && strArr.length > 0)
        {
            String strTarGetName = strArr[strArr.length - 1];
            // A name without a folder part is looked up in the assets' root.
            String strDir = strPath.substring(0, Math.max(0, strPath.length() - strTarGetName.length() - 1));
            try
            {
                fileNames = am.list(strDir);
            }
            catch (IOException e1)
            {
                // A listing failure leaves fileNames null, which leads to false.
                Log.e("tag", e1.getMessage());
            }

            if (fileNames != null && fileNames.length > 0)
            {
                for (int i = 0; i < fileNames.length; i++)
                {
                    // The match ignores case, so 'logo.png' in the assets also satisfies
                    // 'Logo.PNG'.
                    if (fileNames[i].toLowerCase().equals(strTarGetName.toLowerCase()))
                    {
                        return true;
                    }
                }
                return false;
            }
        }

        // An empty listing ends here too, as does a path made only of slashes, which splits into
        // no parts.
        return false;
    }
}
