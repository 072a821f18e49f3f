/*
 * Writes streamed data to files, either under the external storage root or in the app's private
 * file area, chosen once by the constructor flag. Each write method copies an InputStream in
 * 1024-byte chunks and returns the byte count, or -1 when nothing was written. Each write method
 * also closes the input it was handed. The zip variants unpack only the first archive entry before
 * writing. Path helpers join names to the root string set in the constructor, while the traversal
 * methods and DeleteFile take full paths and rename or delete files directly.
 */
package com.veldetro.andriod.daily.data;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils
{

    private Context  context       = null;
    /**
     * Root prefix ending in '/' when external storage is used and the empty string otherwise, so
     * each name below is joined to it by plain concatenation.
     */
    private String   SDPATH        = null;
    private boolean  bUseSD        = false;

    public FileUtils(Context cxt, boolean bSD)
    {
        this.context = cxt;
        this.bUseSD = bSD;

        if (bSD)
        {
            // The trailing slash lets callers pass names like 'dir/a.txt' without a leading
            // separator.
            SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        else
        {
            SDPATH = "";
        }
    }

    public String getSDPATH()
    {
        return SDPATH;
    }

    public File createFile(String FileName) throws IOException
    {
        // Only the part up to the last '/' becomes folders: 'a/b/c.txt' creates 'a/b/' with all
        // missing parents.
        if (FileName.contains("/"))
        {
            String strPath = FileName.substring(0, FileName.lastIndexOf("/") + 1);
            File path = new File(SDPATH + strPath);
            path.mkdirs();
        }

        File file = new File(SDPATH + FileName);
        // If the file already exists, createNewFile leaves it untouched and its File object is
        // still returned.
        file.createNewFile();
        return file;
    }

    public File createDir(String dirName) throws IOException
    {
        File dir = new File(SDPATH + dirName);
        // mkdir creates only one level and its result is not checked; nested folders still appear
        // later because createFile uses mkdirs.
        dir.mkdir();
        return dir;
    }

    public boolean isExist(String fileName)
    {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }
    
    public long getFileLength(String fileName)
    {
        File file = new File(SDPATH + fileName);
        return file.length();
    }

    /**
     * Copies input into path+fileName under the external root; in private mode it ignores path and
     * writes fileName through writeToSDROMFromInput.
     */
    public long writeToSDPATHFromInput(String path, String fileName, InputStream input)
    {
        if (!bUseSD) {
            return writeToSDROMFromInput(fileName, input);
        }

        OutputStream output = null;
        long lengtotal = 0;
        byte buffer[] = new byte[1024];
        int lengVal;
        boolean boolWriteSuccess = false;
        try
        {
            createDir(path);
            File file = createFile(path + fileName);
            output = new FileOutputStream(file);
            while ((lengVal = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, lengVal);
                lengtotal += lengVal;
                // The flag turns true only after a chunk is written, so an empty stream yields -1
                // rather than 0, and an exception after some chunks still returns the partial
                // count.
                boolWriteSuccess = true;
            }
            output.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The input is closed here on every path, so the caller hands over ownership and
                // must not read it afterwards.
                input.close();
                
                if (output != null) {
                  output.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return (boolWriteSuccess ? lengtotal : -1);
    }

    public long writeToSDROMFromInput(String fileName, InputStream input)
    {
        OutputStream output = null;
        long lengtotal = 0;
        byte buffer[] = new byte[1024];
        int lengVal;
        boolean boolWriteSuccess = false;
        try
        {
            // MODE_PRIVATE replaces any existing file of that name; a name containing a path
            // separator makes openFileOutput throw, which ends in the -1 return.
            output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            while ((lengVal = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, lengVal);
                lengtotal += lengVal;
                boolWriteSuccess = true;
            }
            output.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                input.close();

                if (output != null) {
                    output.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return (boolWriteSuccess ? lengtotal : -1);
    }
    
    /**
     * This treats input as a zip archive and stores the decompressed bytes of its first entry
     * only; any further entries are never read.
     */
    public long zipToSDPATHFromInput(String path, String fileName, InputStream input)
    {
        if (!bUseSD) {
            return zipToSDROMFromInput(fileName, input);
        }

        OutputStream output = null;
        long lengtotal = 0;
        byte buffer[] = new byte[1024];
        int lengVal;
        boolean boolWriteSuccess = false;
        try
        {
            createDir(path);
            File file = createFile(path + fileName);
            output = new FileOutputStream(file);
            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(input));
            // With no entry in the archive, getNextEntry returns null, the next call on it throws,
            // and the method falls through to -1.
            ZipEntry zipEntry = zipIn.getNextEntry();
            BufferedInputStream in = new BufferedInputStream(zipIn);
            zipEntry.getSize();

            while ((lengVal = in.read(buffer)) != -1)
            {
                output.write(buffer, 0, lengVal);
                lengtotal += lengVal;
                boolWriteSuccess = true;
            }
            // Closing in also closes zipIn and the original input beneath it; the finally block
            // then closes input again.
            if (in != null)
                in.close();
            if (zipIn != null)
                zipIn.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return (boolWriteSuccess ? lengtotal : -1);
    }

    public long zipToSDROMFromInput(String fileName, InputStream input)
    {
        OutputStream output = null;
        long lengtotal = 0;
        byte buffer[] = new byte[1024];
        int lengVal;
        boolean boolWriteSuccess = false;
        try
        {
            // Same first-entry unpacking as zipToSDPATHFromInput, but written into the app's
            // private files under fileName.
            output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(input));
            ZipEntry zipEntry = zipIn.getNextEntry();
            BufferedInputStream in = new BufferedInputStream(zipIn);
            zipEntry.getSize();

            while ((lengVal = in.read(buffer)) != -1)
            {
                output.write(buffer, 0, lengVal);
                lengtotal += lengVal;
                boolWriteSuccess = true;
            }
            if (in != null)
                in.close();
            if (zipIn != null)
                zipIn.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return (boolWriteSuccess ? lengtotal : -1);
    }

    
    /**
     * Walks path recursively and renames each file ending in '.mp3' or '.wav' so that its last
     * three characters become 'jiong'.
     */
    public void TraversalWavFile(String path) 
    {
        try {
                File file = new File(path);
                File[] array = file.listFiles();
    
                if (array != null) { 
                    for (int i = 0; i < array.length; i++) { 
                        if (array != null) 
                        {
                            File f = new File(array[i].getPath());
                            if (f.isDirectory()) {
                                TraversalWavFile(f.getPath());
                            }
                            else {
                            // endsWith is case-sensitive, so 'SONG.MP3' is left as is.
                            if (f.getPath().endsWith(".mp3")  || f.getPath().endsWith(".wav")) {
                                int length = f.getPath().length();
                                // Cutting three characters keeps the dot: '/x/song.mp3' becomes
                                // '/x/song.jiong'.
                                String strNewFileName = f.getPath().substring(0, length - 3) + "jiong";
                                File newFile = new File(strNewFileName);
                                // A false result from renameTo is not checked, and since one try
                                // wraps the whole walk, an exception ends it for all remaining
                                // entries.
                                f.renameTo(newFile);
                            }

                            }

                        }
                    }
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }
    }    
    

    public void TraversalJpgFile(String path) 
    {
        try {
                File file = new File(path);
                File[] array = file.listFiles();
    
                if (array != null) { 
                    for (int i = 0; i < array.length; i++) { 
                        if (array != null) 
                        {
                            File f = new File(array[i].getPath());
                            if (f.isDirectory()) {
                                TraversalJpgFile(f.getPath());
                            }
                            else {
                            if (f.getPath().endsWith(".jpg")) {
                                int length = f.getPath().length();
                                // '/x/a.jpg' becomes '/x/a.pic'; only lowercase '.jpg' matches.
                                String strNewFileName = f.getPath().substring(0, length - 3) + "pic";
                                File newFile = new File(strNewFileName);
                                f.renameTo(newFile);
                            }
                            }

                        }
                    }
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }
    }    
    
    /**
     * Takes a full path, not one joined to SDPATH, and returns false when the file is absent or
     * the delete fails.
     */
    public boolean DeleteFile(String fileName)
    {
        boolean bSuccess = false;
        File file = new File(fileName);
        if (file.exists()) {
            bSuccess = file.delete();
        }
        return bSuccess;
    }
}
