/*
 * Reads an entire InputStream into a String, copying it through a 1024-byte buffer into memory and
 * closing the stream afterwards.
 */
package com.lanvivia.util2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 将一个流转换成字符串方法，
 *
 */
public final class StreamUtils {
    /**
     * 将一个流转换成字符串
     * @param is 输入流
     * @return 读取到的字符串，流为null时返回null
     */
    private static String readStreamToString(InputStream is) throws Exception {
        //返回的结果字符串
        String str = null;
        if(is == null){
            return str;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len = -1;
        byte[] bs = new byte[1024];
        try {
            while((len = is.read(bs)) != -1){
                bos.write(bs, 0, len);
            }
        } finally {
            // Both streams close even when read throws; the exception then propagates to the
            // caller.
            bos.close();
            is.close();
        }
        // Bytes are decoded with the platform default charset, and the full text is printed to
        // standard output.
        str = new String(bos.toByteArray());
        LogUtils.printLine("str===" + str);
        return str;
    }
}
