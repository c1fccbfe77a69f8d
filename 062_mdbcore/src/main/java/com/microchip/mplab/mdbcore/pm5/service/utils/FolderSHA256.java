/*
 * Computes one SHA-256 digest over a directory tree, so the same names and contents give the same
 * hash whatever order the file system lists them in. computeFolderHash walks the tree depth-first
 * through hashDirectory, which sorts each level by slash-joined path relative to the root and
 * feeds one record per entry into a single shared MessageDigest. Directories add a 'D' record
 * holding their path. Regular files add an 'F' record holding their path, then either a
 * re-serialization of their JSON with object keys sorted, or their length and raw bytes. toHex8
 * turns the first 8 bytes of a result into a short hex string.
 */
package com.microchip.mplab.mdbcore.pm5.service.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Deterministic SHA-256 folder hashing with:
 * - File-level separation
 * - JSON canonicalization (if file is JSON)
 */
public final class FolderSHA256 {

    /**
     * A single zero byte placed between record fields, so a path and the bytes after it cannot run
     * together into the same stream.
     */
    private static final byte[] SEP = new byte[]{0x00};
    /**
     * With trailing tokens rejected, a file such as {} x fails to parse and is hashed as binary
     * instead.
     */
    private static final ObjectMapper JSON = new ObjectMapper()
            .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    /**
     * Computes a SHA-256 hash for an entire folder.
     *
     * @param root root directory
     * @return full 32-byte SHA-256 hash
     */
    public static byte[] computeFolderHash(File root)
            throws IOException, NoSuchAlgorithmException {

        // A missing path also fails here, with an unchecked exception rather than IOException.
        if (!root.isDirectory()) {
            throw new IllegalArgumentException("Root must be a directory");
        }

        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // The root gets an empty relative path, so its children's paths have no leading slash and
        // the root itself adds no record.
        PathEntry rootEntry = new PathEntry(root, "");
        hashDirectory(sha, rootEntry);
        return sha.digest();
    }

    // ============================================================
    // Directory traversal
    // ============================================================

    private static void hashDirectory(MessageDigest sha, PathEntry dir)
            throws IOException {

        File[] children = dir.file.listFiles();
        // listFiles returns null on an I/O error; such a directory then contributes nothing beyond
        // its own 'D' record.
        if (children == null) return;

        List<PathEntry> entries = new ArrayList<>();
        for (File child : children) {
            String rel = dir.relativePath.isEmpty()
                    ? child.getName()
                    : dir.relativePath + "/" + child.getName();
            entries.add(new PathEntry(child, rel));
        }

        // Sorting makes the digest independent of listFiles order; all entries share the same
        // prefix, so this orders them by name using String natural order.
        entries.sort(Comparator.comparing(e -> e.relativePath));

        for (PathEntry entry : entries) {

            // The directory record goes in before its contents, so an empty directory still
            // changes the hash. Entries that are neither directories nor regular files are
            // skipped.
            if (entry.file.isDirectory()) {
                hashDirectoryEntry(sha, entry);
                hashDirectory(sha, entry);

            } else if (entry.file.isFile()) {
                hashFileEntry(sha, entry);
            }
        }
    }

    // ============================================================
    // Directory entry
    // ============================================================

    private static void hashDirectoryEntry(MessageDigest sha, PathEntry entry) {
        // Record layout: 'D', 0, UTF-8 path, 0.
        sha.update((byte) 'D');
        sha.update(SEP);
        sha.update(entry.relativePath.getBytes(StandardCharsets.UTF_8));
        sha.update(SEP);
    }

    // ============================================================
    // File entry (binary or JSON canonical)
    // ============================================================

    private static void hashFileEntry(MessageDigest sha, PathEntry entry)
            throws IOException {

        // Record layout: 'F', 0, UTF-8 path, 0, content, 0.
        sha.update((byte) 'F');
        sha.update(SEP);
        sha.update(entry.relativePath.getBytes(StandardCharsets.UTF_8));
        sha.update(SEP);

        // A JSON file is parsed twice, once here to classify it and once to hash it.
        if (isJsonFile(entry.file)) {
            hashCanonicalJson(sha, entry.file);
        } else {
            hashBinaryFile(sha, entry.file);
        }

        sha.update(SEP);
    }

    // ============================================================
    // JSON canonical hashing path
    // ============================================================

    private static boolean isJsonFile(File file) {
        // Any file that parses as one JSON value counts, so a text file holding only 42 also takes
        // the canonical path.
        try {
            JSON.readTree(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void hashCanonicalJson(MessageDigest sha, File file)
            throws IOException {

        // Whitespace and key order are dropped, so {"b":1,"a":2} and {"a":2, "b":1} hash the same.
        // Unlike the binary path, no length is written.
        JsonNode root = JSON.readTree(file);
        JsonNode canonical = canonicalize(root);

        byte[] bytes = JSON.writeValueAsBytes(canonical);
        sha.update(bytes);
    }

    /**
     * Recursively canonicalize JSON:
     * - Objects: sort keys lexicographically
     * - Arrays: preserve order, canonicalize elements
     * - Scalars: unchanged
     */
    private static JsonNode canonicalize(JsonNode node) {

        if (node.isObject()) {
            ObjectNode sorted = JsonNodeFactory.instance.objectNode();
            List<String> keys = new ArrayList<>();
            node.fieldNames().forEachRemaining(keys::add);
            // Keys are sorted with String.compareTo, so keys b, a become a, b.
            keys.sort(String::compareTo);

            for (String k : keys) {
                sorted.set(k, canonicalize(node.get(k)));
            }
            return sorted;

        } else if (node.isArray()) {
            ArrayNode array = JsonNodeFactory.instance.arrayNode();
            for (JsonNode element : node) {
                array.add(canonicalize(element));
            }
            return array;

        } else {
            // Scalars keep their parsed node type, so 1 and 1.0 are written differently and hash
            // differently.
            return node;
        }
    }

    // ============================================================
    // Binary file hashing
    // ============================================================

    private static void hashBinaryFile(MessageDigest sha, File file)
            throws IOException {

        // The length is written as 8 big-endian bytes and a separator before the contents.
        sha.update(longToBytes(file.length()));
        sha.update(SEP);

        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            // Each pass feeds only the r bytes actually read, not the whole 8192-byte buffer.
            byte[] buf = new byte[8192];
            int r;
            while ((r = in.read(buf)) != -1) {
                sha.update(buf, 0, r);
            }
        }
    }

    // ============================================================
    // Helpers
    // ============================================================

    private static final class PathEntry {
        /**
         * Pairs a file with its slash-joined path relative to the root; that path is both the sort
         * key and the hashed name.
         */
        final File file;
        final String relativePath;

        PathEntry(File file, String relativePath) {
            this.file = file;
            this.relativePath = relativePath;
        }
    }

    /**
     * Big-endian: 1 becomes 00 00 00 00 00 00 00 01, and 256 becomes 00 00 00 00 00 00 01 00.
     */
    private static byte[] longToBytes(long v) {
        return new byte[]{
                (byte) (v >>> 56),
                (byte) (v >>> 48),
                (byte) (v >>> 40),
                (byte) (v >>> 32),
                (byte) (v >>> 24),
                (byte) (v >>> 16),
                (byte) (v >>> 8),
                (byte) (v)
        };
    }

    /**
     * Formats the first 8 bytes of a hash as 16 lowercase hex characters.
     */
    public static String toHex8(byte[] hash)
    {
        // Only the first 8 bytes are used, so shorter arrays are rejected.
        if (hash.length < 8)
            throw new IllegalArgumentException("Hash must be at least 8 bytes");

        StringBuilder sb = new StringBuilder(16);
        // Formatting a negative byte with %02x gives its unsigned value, so -1 becomes ff and each
        // byte yields exactly two characters.
        for (int i = 0; i < 8; i++)
            sb.append(String.format("%02x", hash[i]));

        return sb.toString();
    }
}
