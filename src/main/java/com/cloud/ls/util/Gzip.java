/*
 * Inflates zlib-compressed bytes with java.util.zip.Inflater into a growing buffer, and offers a
 * variant that decodes the result as UTF-8 text. On any failure the byte method returns an empty
 * array, so the string variant then returns an empty string.
 */
package com.cloud.ls.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class Gzip
{

    public static byte[] unZipByte(byte[] in)
    {
        Inflater decompresser = new Inflater();
        decompresser.setInput(in);
        byte[] result = new byte[0];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1);

        try
        {
            while (!decompresser.finished()) {
                byte[] buffer = new byte[10000];
                int bytes_decompressed = decompresser.inflate(buffer);
                // Zero output while the Inflater still wants input means the data ended before the
                // stream finished. Without this check the loop would spin forever.
                if (bytes_decompressed == 0 && decompresser.needsInput()) {
                    throw new DataFormatException("incomplete compressed data");
                }
                byteArrayOutputStream.write(buffer, 0, bytes_decompressed);
            }
            result = byteArrayOutputStream.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                byteArrayOutputStream.close();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // Releases the Inflater's native memory whether or not inflation succeeded.
            decompresser.end();
        }
        return result;
    }

    public static String unZipByteToString(byte[] in)
    {
        byte[] result = unZipByte(in);
        String outputString = null;
        try
        {
            outputString = new String(result, 0, result.length, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return outputString;

    }

}
