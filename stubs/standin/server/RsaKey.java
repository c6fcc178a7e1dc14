// Part of the stand-in for the app's HTTP API server, which cannot be had here: the private half
// of the RSA key pair whose public half the app's RsaCipher holds (a key pair made for this
// project, not the product's).
package standin.server;

final class RsaKey {
    /** Base64 of the PKCS#8 encoding. */
    static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALbJuWcqp/Fr+YbvOTVdJ3PmzgVGyRsRqg3KvIE4yL"
            + "gRySu+cQTfJ8p5ZXLQHTodAOZy584GWleqqdlvnkcwsQlKQ24rd/XXtbxK8/HUVsUVq+xb6bErseif19LH6IlW6a9z"
            + "W2HX7m6KkluwUddnVcgl8xsgwKdYFzp1WQZVoXrdAgMBAAECgYBJD1o23TrhaWoEQAwaw1AoqGFChKePVUEmYBl2gQ"
            + "7hW+KPxIACFXwfFuSwvnRgLQWWFumGVM25arKXAWE/TTwFMDY+NkgG4QrKU9HV06nitXD+IYkDX9A6Y738HRIE073J"
            + "5YRdgWbzRC2OGOYeqabBtc1VkBhKh8p5efu1nH+gYQJBAOha9vfI5StzrmGoHhrI+R16kX02B8n8HcuorqrYGu26op"
            + "xIOFcq5y6CPFhOvnXeneeaHDJG1Dk/HXiSsQNQZFUCQQDJY33zJr3x6ZO5n2NwiK6RzjQnjBodAETuZCuFVFqJBIqx"
            + "J1LEKaiJhy62Sep0uvwwObWXgjalfpxcww22uwRpAkEA1GmULKEzH635VL1kCAiB9DkAl/600Cny8yOZygUVWQ6taU"
            + "F8f/NwtEvK7s/NveNtZzSzYiLuEAdq4bb4q5bqoQJAfdweFN47i3qNBk8kmGnzn9AdLDIVB9bpPYuA33zOcB9Uhk6r"
            + "HUljuT+w49/iFT3e6kzGvn90o40zL43/fhn3MQJBANI0b3vX5OKvP6Oqv+53oB0JEcWKpE0w0GxmGVrsGfRwkAEKb6"
            + "y6f1Fzjohm6mM2QK2U8stjYaxWLI3qII2kQ5s=";
    /** Cipher-text block size in bytes (the key size in bytes). */
    static final int BLOCK = 128;

    private RsaKey() {
    }
}
