// Stand-in for the Google contacts (GData) client: Name under its obfuscated name o.
package com.google.b.b.c;

/** {@code g()} is hasFullName and {@code f()} getFullName. */
public class o {

    private final FullName fullName;

    public o(FullName fullName) {
        this.fullName = fullName;
    }

    public boolean g() {
        return fullName != null;
    }

    public FullName f() {
        return fullName;
    }

    /** {@code f()} is getValue, {@code h()} hasYomi and {@code g()} getYomi (the reading of the name). */
    public static class FullName {

        private final String value;
        private final String yomi;

        public FullName(String value, String yomi) {
            this.value = value;
            this.yomi = yomi;
        }

        public String f() {
            return value;
        }

        public boolean h() {
            return yomi != null;
        }

        public String g() {
            return yomi;
        }
    }
}
