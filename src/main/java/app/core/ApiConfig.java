/*
 * Base address for API calls, read once from a system property when the class loads.
 */
package app.core;

/**
 * 接口地址，默认指向本机的 hn-english-api 服务（系统属性 hn.api.url 可改）；结尾不带 "/"
 */
public class ApiConfig {
    public static String BASE_URL = System.getProperty("hn.api.url", "http://localhost:8080");
}
