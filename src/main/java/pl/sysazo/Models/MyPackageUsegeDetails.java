/*
 * A label/value text pair used as a detail row. Both fields are package-private, so classes in
 * this package can set them directly without the setters.
 */
package pl.sysazo.Models;

public class MyPackageUsegeDetails {
     String package_label;
     String package_value;

     public String getPackage_label() {
          return package_label;
     }

     public void setPackage_label(String package_label) {
          this.package_label = package_label;
     }

     public String getPackage_value() {
          return package_value;
     }

     public void setPackage_value(String package_value) {
          this.package_value = package_value;
     }
}
