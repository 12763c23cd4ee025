/*
 * The four request methods: GET, POST, PUT and DELETE.
 */
package cn.com.lannotro.commons.http;

public enum  HttpMethod {
    GET,POST,PUT,DELETE
}
