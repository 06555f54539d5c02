/*
 * Model with one private string field, value, and no methods.
 */
package pl.sysazo.Models;

public class ResultValue {
    private String value;
}
