/*
 * A table kept as one YAML file in the plug-in's data folder: each row is stored under its key as
 * a map of its columns. all() reads the file off the server thread; put() replaces one row whole.
 */
package de.galvedor.api;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.yaml.snakeyaml.Yaml;

public final class Table {
    private final File file;

    Table(File file) {
        this.file = file;
    }

    public CompletableFuture<List<Row>> all() {
        return CompletableFuture.supplyAsync(() -> {
            List<Row> rows = new ArrayList<>();
            read().forEach((key, columns) -> {
                Row row = Row.of(key);
                if (columns instanceof Map<?, ?> map) map.forEach((c, v) -> row.with(String.valueOf(c), v));
                rows.add(row);
            });
            return rows;
        });
    }

    public synchronized void put(Row row) {
        Map<String, Object> data = read();
        data.put(row.key(), row.columns);
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml().dump(data, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized Map<String, Object> read() {
        if (!file.isFile()) return new LinkedHashMap<>();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<String, Object> data = new Yaml().load(in);
            return data == null ? new LinkedHashMap<>() : data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
