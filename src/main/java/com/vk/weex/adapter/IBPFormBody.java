/*
 * Builds an application/x-www-form-urlencoded body. Builder collects name/value pairs in order;
 * build encodes each with URLEncoder, joins them as name=value with &, and stores the UTF-8 bytes
 * once, which writeTo writes and contentLength reports.
 */
package com.vk.weex.adapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * 表单请求体：application/x-www-form-urlencoded，字段名和值按 UTF-8 编码
 */
public final class IBPFormBody extends RequestBody {

    private static final MediaType CONTENT_TYPE = MediaType.get("application/x-www-form-urlencoded; charset=UTF-8");

    private final byte[] content;

    private IBPFormBody(byte[] content) {
        this.content = content;
    }

    @Override
    public MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content);
    }

    public static final class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();

        public Builder add(String name, String value) {
            names.add(name);
            // A null value becomes an empty string, giving name=; repeated names are kept, in the
            // order added.
            values.add(value == null ? "" : value);
            return this;
        }

        public IBPFormBody build() {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    form.append('&');
                }
                // Example: add(q, a b&c) yields q=a+b%26c; with no pairs the body is empty and its
                // length is 0.
                form.append(encode(names.get(i))).append('=').append(encode(values.get(i)));
            }
            return new IBPFormBody(form.toString().getBytes(StandardCharsets.UTF_8));
        }

        private static String encode(String s) {
            try {
                return URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this branch is not reached in practice.
                throw new AssertionError(e);
            }
        }
    }
}
