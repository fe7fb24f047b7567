// Stand-in for the Backendless server (test scope): a small HTTP server on 127.0.0.1 that answers
// the real SDK's AMF calls to PersistenceService (find and first) from tables read from a JSON
// file, using the AMF reader and writer that ship inside the SDK jar.
package com.telvetec.test.stub;

import com.backendless.persistence.BackendlessDataQuery;
import com.backendless.utils.JSONConverterWeborbImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weborb.message.Body;
import weborb.message.Header;
import weborb.message.Message;
import weborb.reader.MessageDataReader;
import weborb.types.IAdaptingType;
import weborb.util.io.Serializer;
import weborb.v3types.AckMessage;
import weborb.v3types.ErrMessage;
import weborb.v3types.ReqMessage;

public class BackendlessServer implements AutoCloseable {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final HttpServer http;

    /**
     * Reads the tables (a JSON object of table name to a list of rows) and starts listening on a
     * free port of 127.0.0.1. A "created" value in ISO-8601 becomes a Date.
     */
    @SuppressWarnings("unchecked")
    public BackendlessServer(Path data) throws IOException {
        String json = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        Map<String, Object> file = new JSONConverterWeborbImpl().readObject(json, Map.class);
        for (Map.Entry<String, Object> table : file.entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object row : (Object[]) table.getValue()) {
                Map<String, Object> copy = new HashMap<>((Map<String, Object>) row);
                if (copy.get("created") instanceof String) {
                    copy.put("created", Date.from(OffsetDateTime.parse((String) copy.get("created")).toInstant()));
                }
                rows.add(copy);
            }
            tables.put(table.getKey(), rows);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * The address to give Backendless.setUrl.
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object reply;
        try {
            Message request = new MessageDataReader().readMessage(exchange.getRequestBody());
            Object data = ((Object[]) request.getRequestBodyData())[0];
            ReqMessage call = (ReqMessage) ((IAdaptingType) data).defaultAdapt();
            reply = answer(call);
        } catch (Exception e) {
            reply = fault("Server.Processing", String.valueOf(e.getMessage()));
        }
        try {
            Body body = new Body("/1/onResult", "null", -1, reply);
            byte[] bytes = Serializer.toBytes(new Message(3, new Header[0], new Body[]{body}), 1);
            exchange.getResponseHeaders().add("Content-type", "application/x-amf");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private Object answer(ReqMessage call) throws Exception {
        Object[] args = (Object[]) ((Object[]) call.body.body)[0];
        String table = (String) adapt(args[0]);
        List<Map<String, Object>> rows = tables.get(table);
        if (rows == null) {
            return fault("1009", "Table not found by name '" + table + "'");
        }
        rows = new ArrayList<>(rows);
        // Here find applies only sortBy, offset and page size from the query and ignores its where
        // clause and other options, unlike the Backendless service, which filters rows by the
        // where clause.
        if ("find".equals(call.operation)) {
            BackendlessDataQuery query = (BackendlessDataQuery) adapt(args[1]);
            List<String> sortBy = query.getQueryOptions() == null ? null : query.getQueryOptions().getSortBy();
            rows.sort(order(sortBy == null ? new ArrayList<>() : sortBy));
            int from = Math.min(query.getOffset(), rows.size());
            int to = Math.min(from + query.getPageSize(), rows.size());
            return new AckMessage(call.messageId, null, rows.subList(from, to).toArray(), null);
        }
        if ("first".equals(call.operation)) {
            if (rows.isEmpty()) {
                return fault("1010", "Table '" + table + "' has no rows");
            }
            rows.sort(order(Arrays.asList("created")));
            return new AckMessage(call.messageId, null, rows.get(0), null);
        }
        // Every other PersistenceService operation, last and save among them, gets a fault from
        // this stub, while the Backendless service serves them.
        return fault("1000", "Operation '" + call.operation + "' is not served");
    }

    private static Object adapt(Object value) {
        return value instanceof IAdaptingType ? ((IAdaptingType) value).defaultAdapt() : value;
    }

    /**
     * Sort clauses of the form "column" or "column ASC|DESC"; rows lacking a column come last.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<Map<String, Object>> order(List<String> sortBy) {
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (String clause : sortBy) {
            String[] parts = clause.trim().split("\\s+");
            Comparator<Comparable> values = parts.length > 1 && parts[1].equalsIgnoreCase("DESC")
                    ? Comparator.reverseOrder() : Comparator.naturalOrder();
            order = order.thenComparing(row -> (Comparable) row.get(parts[0]), Comparator.nullsLast(values));
        }
        return order;
    }

    private static ErrMessage fault(String code, String message) {
        ErrMessage fault = new ErrMessage();
        fault.faultCode = code;
        fault.faultString = message;
        fault.faultDetail = message;
        fault.extendedData = new HashMap<String, Object>();
        return fault;
    }
}
