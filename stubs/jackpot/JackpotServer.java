// Stand-in for the jackpot estimate server (not reachable here): a local HTTP server that answers
// the estimate request with the next drawing's date and the estimate it was started with, in the
// JSON form that JackpotState reads. The date is the next Monday, Wednesday or Saturday drawing
// (23:00 US/Eastern closes the day), given as the drawing's time in UTC as the real server does.
package jackpot;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public final class JackpotServer {

    private static final ZoneId EASTERN = ZoneId.of("US/Eastern");

    private final HttpServer server;
    private final String estimate;

    public JackpotServer(String estimate) throws IOException {
        this.estimate = estimate;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer(ZonedDateTime.now(EASTERN)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address to give ActPowerBall's setting "jackpot.url". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/estimates/powerball?_format=json";
    }

    public void stop() {
        server.stop(0);
    }

    String answer(ZonedDateTime now) {
        ZonedDateTime draw = now.withHour(22).withMinute(59).withSecond(0).withNano(0);
        if (now.getHour() == 23) draw = draw.plusDays(1);
        while (draw.getDayOfWeek() != DayOfWeek.MONDAY && draw.getDayOfWeek() != DayOfWeek.WEDNESDAY
                && draw.getDayOfWeek() != DayOfWeek.SATURDAY) {
            draw = draw.plusDays(1);
        }
        String date = draw.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        return "[{\"field_next_draw_date\":\"" + date + "\",\"field_prize_amount\":\"" + estimate + "\"}]";
    }
}
