/*
 * Turns an encrypted file or stream into a readable in-memory stream. decryptFile opens the file
 * and hands it to decryptStream, which reads every byte into memory and passes the array to
 * decryptBytes. decryptBytes derives a 128-bit AES key from a SecureRandom seeded with the first
 * value that SecureApiClient.requestKeys returns for the current context's report directory and
 * Java home. It then decrypts the whole array in one doFinal call, logging any failure and
 * returning null, so callers must check for null.
 */
package cn.com.solbevel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

import lombok.SneakyThrows;

/**
 * 加密流解码。用派生的AES密钥对加密数据进行解密，返回待解析的输入流
 */
public class AesStreamDecryptor {


    /**
     * 解密加密的文件
     * @param key 密钥参数（未使用）
     * @param path 加密文件路径
     * @return 解密后的输入流，解密失败时为null
     */
    @SneakyThrows
    public InputStream decryptFile(String key, String path) {
        File file = new File(path);
        // The try-with-resources closes the file as soon as decryptStream returns, which is fine
        // because the result wraps an already decrypted byte array. A missing file throws
        // FileNotFoundException, which @SneakyThrows rethrows without a checked declaration.
        try (InputStream in = new FileInputStream(file)) {
            return decryptStream(key, in);
        }
    }

    /**
     * 读取加密输入流的全部字节，然后进行解密
     * @param key 密钥参数（未使用）
     * @param in 传入的输入流（已经为加密流）
     * @return InputStream输入流
     */
    @SneakyThrows
    public InputStream decryptStream(String key, InputStream in) {
        byte[] bytes = IOUtils.toByteArray(in);// 将输入流转成byte数组
        return decryptBytes(bytes);
    }

    /**
     * 对加密数据进行解密
     * @param bytes 加密的byte数组
     * @return InputStream输入流，解密失败时为null
     */
    private InputStream decryptBytes(byte[] bytes) {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            SecureApiClient api = new SecureApiClient();
            ProjectScan skyContext = SkyContextHolder.getSkyContext();
            // 以安全接口返回的第一个值作为种子，确定性地派生密钥
            random.setSeed(api.requestKeys(skyContext.getReportDir(), skyContext.getJavaHome())[0]);
            kgen.init(128, random);
            // 生成用于解密的Key
            SecretKey secretKey = kgen.generateKey();
            // 字节数组
            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            // Cipher 提供加密和解密功能
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // 返回解密后数据
            byte[] result = cipher.doFinal(bytes);
            return new ByteArrayInputStream(result);
        } catch (Exception e) {
            LoggerHolder.getLogger().error("解密信息异常:", e);
        }
        return null;
    }
}
