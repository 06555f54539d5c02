/*
 * Mutable bean holding a code string, its expiration date as text, an integer validity time, an
 * integer active flag and an animation value. Each field is read and written only through a plain
 * getter and setter, and none of them checks its range.
 */
package pl.sysazo.Models;

public class Codes {
    private String code;
    private String expirationdate;
    private int validitytime;
    private int active;

    /**
     * Given an explicit 0 here, though Java's default for the other int fields is also 0.
     */
    private int animation = 0;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExpirationdate() {
        return expirationdate;
    }

    public void setExpirationdate(String expirationdate) {
        this.expirationdate = expirationdate;
    }

    public int getValiditytime() {
        return validitytime;
    }

    public void setValiditytime(int validitytime) {
        this.validitytime = validitytime;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getAnimation() {
        return animation;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }
}
