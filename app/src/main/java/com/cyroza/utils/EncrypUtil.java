/*
 * Scrambles a file in place by XOR-ing each byte with the low 8 bits of its own offset, through a
 * memory-mapped read-write view of the whole file. XOR with the same value undoes itself, so
 * decrypt just runs encrypt again, and applying it twice restores the file. getInstance hands out
 * one shared instance, which holds no per-file state.
 */
package com.cyroza.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class EncrypUtil
{
    /**
     * 单实例、加密反距离运算的步长
     */
    private static EncrypUtil instance = null;
    private final int REVERSE_LENGTH = 56;

    private EncrypUtil()
    {
    }

    public static EncrypUtil getInstance()
    {
        // The lock ensures lazy creation yields a single instance even when several threads call
        // at once.
        synchronized (EncrypUtil.class)
        {
            if (instance == null)
            {
                instance = new EncrypUtil();
            }
        }
        return instance;
    }


    /**
     * 初始化，加密使用
     */
    public boolean initEncrypt(String strPath)
    {
        // 加密初始化
        return encrypt(strPath);
    }

    /**
     * 文件加密（逐字节与其位置异或，再次调用即可还原）
     */
    public boolean encrypt(String strFile)
    {
        boolean bResult = false;
        RandomAccessFile raf = null;
        try
        {
            File f = new File(strFile);
            raf = new RandomAccessFile(f, "rw");
            long totalLen = raf.length();

			/*
             * 取得文件的长度 即文件中的字节数
			 */

            FileChannel channel = raf.getChannel();
            // 将整个文件映射到内存中
            MappedByteBuffer buffer = channel.map(
                    FileChannel.MapMode.READ_WRITE, 0, totalLen);
            for (int i = 0; i < totalLen; i++)
            {
                byte rawByte = buffer.get(i);
                // The cast to byte keeps only the low 8 bits of i, so the key repeats every 256
                // bytes. For example, offset 300 is XORed with 44 (300 − 256), and byte 0 is left
                // unchanged.
                buffer.put(i, (byte) (rawByte ^ i));
            }
            // force writes the changed mapped pages back to the file before success is reported.
            buffer.force();
            ((Buffer) buffer).clear();
            channel.close();
            raf.close();
            bResult = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("111111+" + e.getMessage());
            bResult = false;
        }
        finally
        {
            try
            {
                if (raf != null)
                    raf.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The result is true only if the whole file was mapped and rewritten. Any exception during
        // opening, mapping or writing leads to false.
        return bResult;

    }

    /**
     * 解密入口
     */
    public void initdecrypt(String strFile)
    {
        try
        {
            decrypt(strFile);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 文件解密
     */
    private void decrypt(String strFile)
    {
        encrypt(strFile);
    }
}
