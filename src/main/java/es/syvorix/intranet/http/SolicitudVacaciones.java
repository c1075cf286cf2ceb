/*
 * Sends a holiday or rest request to the server. The stored user id, start date, end date and type
 * go in the query string of a POST, and the stored session cookie goes in a Cookie header.
 * doInBackground runs post(), which reads the reply's result to set the error and warning flags.
 * message holds either the server's text or a fixed local error text. An expired-session ERROR
 * drops the cookie table. Callers poll isRunning() and then read hasError(), hasWarning() and
 * getMessage().
 */
package es.syvorix.intranet.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import es.syvorix.intranet.almacenamiento.CookieDBHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SolicitudVacaciones extends AsyncTask<String, Void, String> {

    /**
     * Starts true at field initialisation, since the constructor never sets it, so a poll made
     * before the task starts sees it as still running.
     */
    volatile boolean running = true;
    /**
     * error becomes true on an ERROR result, a non-200 status or any exception; warning becomes
     * true only on a WARNING result.
     */
    boolean error = false;
    boolean warning = false;
    String message;
    /**
     * tipo is sent as tipos_descansos, comienzo as desde and fin as hasta.
     */
    String tipo, comienzo, fin;
    Context context;
    String cookie;
    String user;

    public SolicitudVacaciones(String tipo, String comienzo, String fin, Context context) {
        this.tipo = tipo;
        this.comienzo = comienzo;
        this.fin = fin;
        this.context = context;
        Log.println(Log.ERROR, "SolicitudVacaciones", "Tipo de vacaciones: " + tipo);
    }


    // Codifica un valor para enviarlo en la consulta de la URL
    private static String codificar(String valor) throws UnsupportedEncodingException {
        // String.valueOf turns null into the text "null" before encoding, so a missing date is
        // sent as that word.
        return URLEncoder.encode(String.valueOf(valor), "UTF-8");
    }


    private void post() {

        try {
            // Obtenemos la cookie de la BD
            CookieDBHelper cdh = new CookieDBHelper(context);
            // Both stored values must be present; otherwise user and cookie become empty strings
            // and the request is still sent with an empty user parameter. Each getCookie or
            // getUser call opens the database and runs its own query.
            if (cdh.getCookie() != null && cdh.getUser() != null) {
                this.user = cdh.getUser();
                this.cookie = cdh.getCookie();
            }
            else {
                this.user = "";
                this.cookie = "";
            }
            HttpClient httpClient = new DefaultHttpClient();
            // Every value goes through codificar, so characters such as "/" in dates are
            // percent-encoded; for example, "01/08" becomes "01%2F08".
            String urlCompleta = Datos.URL + "/area_personal_intranet/almacenar_solicitud_vacaciones_android.php?user=" + codificar(user) + "&desde=" + codificar(this.comienzo)
                    + "&hasta=" + codificar(this.fin) + "&tipos_descansos=" + codificar(this.tipo) + "&android=true";
            Log.println(Log.ERROR, "SolicitudVacaciones", "Url a consultar: " + urlCompleta);
            HttpPost request = new HttpPost(urlCompleta);

            // Se establece la cookie
            request.setHeader("Cookie", cdh.getCookie());
            // Hacemos la llamada al servidor con la cookie
            HttpResponse response = httpClient.execute(request);
            int connectionStatusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // Almacenamos la respuesta
            String respuesta = EntityUtils.toString(entity);


            if (connectionStatusCode == HttpStatus.SC_OK) {
                Log.println(Log.ERROR, "Conexion", "**********************************");
                Log.println(Log.ERROR, "Conexion", "Ok, 200");
                Log.println(Log.ERROR, "Conexion", "Respuesta: " + respuesta);
                JSONObject json = new JSONObject(respuesta);

                // isNull is true both for a missing key and for a JSON null, so a reply without
                // "result" leaves both flags false and message null.
                if (!json.isNull("result")) {
                    String r = json.getString("result");
                    if (r.equals("ERROR")) {
                        this.error = true;
                        // Only this exact message clears the stored cookie; other ERROR messages
                        // leave it in place.
                        if (!json.isNull("message") && json.getString("message").equals("Sesi\u00f3n caducada")) {
                            // Hay que borrar la cookie de la base de datos porque su sesión ha caducado
                            cdh.borrarBD(null);
                        }
                    }
                    else if (r.equals("WARNING")) {
                        this.warning = true;
                    }
                    else if (r.equals("CORRECTO")) {
                        this.error = false;
                        this.warning = false;
                    }
                    // The server message is kept for every result, including WARNING and CORRECTO.
                    if (!json.isNull("message")) {
                        message = json.getString("message");
                    }
                }
            }
            else {
                // A non-200 status is reported with a fixed connection text, not the body the
                // server sent.
                this.error = true;
                this.message = "No ha sido posible establecer la conexi\u00f3n con el servidor";
                Log.println(Log.ERROR, "SolicitudVacaciones", "connectionStatusCode = " + connectionStatusCode);
            }
        } catch (Exception e) {
            // Any exception, including a 200 reply whose body is not valid JSON, becomes an error
            // with the fixed text "ERROR 100".
            this.error = true;
            this.message = "ERROR 100";
            Log.println(Log.ERROR, "SolicitudVacaciones", "ERROR, " + e.toString());
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean hasError() {
        return this.error;
    }

    public boolean hasWarning() {
        return this.warning;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    protected String doInBackground(String... strings) {
        this.running = true;
        // Se conecta al servidor y envía la solicitud de vacaciones
        post();
        this.running = false;
        // The returned "fin" only marks completion; the outcome is read through the getters.
        return "fin";
    }


    @Override
    protected void onPostExecute(String strings) {
        super.onPostExecute(strings);
        // doInBackground has already set running to false; this sets it again on the main thread
        // once the result is delivered.
        this.running = false;
    }
}
