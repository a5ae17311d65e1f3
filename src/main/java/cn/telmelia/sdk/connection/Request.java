/*
 * Declares an empty request type with no fields or methods.
 */
package cn.telmelia.sdk.connection;

public class Request {
}
