// Stand-in for the Qiniu storage SDK's Configuration: upload settings. A local bucket takes each
// file whole and at once, so chunking and time-outs change nothing.
package com.qiniu.android.storage;

public class Configuration {

    private Configuration() {
    }

    public static class Builder {

        public Builder chunkSize(int size) {
            return this;
        }

        public Builder putThreshhold(int size) {
            return this;
        }

        public Builder connectTimeout(int seconds) {
            return this;
        }

        public Builder responseTimeout(int seconds) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
