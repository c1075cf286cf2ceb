/*
 * Logs a user in against index_android.php with a URL-encoded POST of login and password. On
 * success it stores the session cookie and the user id sent by the server, so the other request
 * classes can reuse them. doInBackground calls post() and returns the task itself; callers poll
 * isRunning() and then read isLogin() and getMessage(). A 200 reply whose result is ERROR leaves
 * login false and copies the server message. Any other result sets login true and takes the first
 * Set-Cookie header. Network, parse and cast errors are caught and logged, and they set login to
 * false.
 */
package es.syvorix.intranet.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import es.syvorix.intranet.almacenamiento.CookieDBHelper;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * The AsyncTask result type is Login itself, so onPostExecute receives this same object with its
 * fields filled in.
 */
public class Login extends AsyncTask<String, Void, Login> {

    String usuario, password;
    private boolean login = false;
    /**
     * message starts as an empty string, so getMessage() returns "" and not null when the server
     * sent no message or the request failed.
     */
    private String message = "";
    private boolean error = false;
    /**
     * Marked volatile because the worker thread writes it and another thread polls it through
     * isRunning().
     */
    private volatile boolean running = false;
    Context context;
    CookieManager cookieManager;

    public Login(String usuario, String password, Context context) {
        this.login = false;
        this.running = true;
        this.usuario = usuario;
        this.password = password;
        this.context = context;
    }


    private void post() {

        try {

            // Url a consultar
            URL url = new URL(Datos.URL + "/index_android.php");
            // Abrimos la conexión por https
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            // Sin doOutput getOutputStream falla en las implementaciones que lo exigen
            conn.setDoOutput(true);

            // Enviamos el user y password con el comando POST
            String parametros = "acceder=&login=" + URLEncoder.encode(String.valueOf(usuario), "UTF-8")
                    + "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8") + "&android=true";
            // getOutputStream opens the connection, so the form is written before connect().
            // Closing the writer ends the request body.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(parametros);
            writer.flush();
            writer.close();

            // Conectamos
            conn.connect();

            // Obtenemos la respuesta
            int responseCode = conn.getResponseCode();
            Log.println(Log.ERROR, "Login", "Response code: " + responseCode);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String result = IOUtils.toString(in, "UTF-8");

            Log.println(Log.ERROR, "Login", "Response: " + result);
            // For statuses of 400 and above, getInputStream has already thrown, so only other
            // non-200 codes reach the else branch below.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                // Respuesta correcta
                JSONObject json;
                json = new JSONObject(result);
                // get throws JSONException when "result" is missing, so such a reply ends in the
                // catch block with login false.
                if (json.get("result") != null && json.get("result").equals("ERROR")) {
                    // Hay alguna comunicación de error por parte del servidor
                    this.login = false;
                    Log.println(Log.ERROR, "Login", "Result: " + json.get("result"));
                    if (json.get("message") != null) {
                        Log.println(Log.ERROR, "Login", "Message: " + json.get("message"));
                        this.message = json.get("message").toString();
                    } else {
                        Log.println(Log.ERROR, "Login", "Message es NULL");
                    }
                } else if (json.get("result") != null) {
                    this.login = true;
                    // The cast needs "user" to be a JSON string. A numeric id throws
                    // ClassCastException, and the catch block turns login back to false.
                    String idUsuario = (String) json.get("user");

                    // CookieHandler.setDefault installs this CookieManager for the whole process,
                    // so later HttpURLConnection requests in the app send and store cookies
                    // through it.
                    cookieManager = new CookieManager();
                    CookieHandler.setDefault(cookieManager);
                    Log.println(Log.ERROR, "Login", "*********************************");
                    Map<String, List<String>> headerFields = conn.getHeaderFields();
                    Log.println(Log.ERROR, "Login", "Tama\u00f1o de la cabecera: " + headerFields.size());
                    Iterator<String> iterador = headerFields.keySet().iterator();
                    // Logs every response header name; the loop changes nothing else.
                    while (iterador.hasNext()) {
                        String clave = iterador.next();
                        List<String> valor = headerFields.get(clave);
                        // El valor de la cookie no se muestra en el log
                        Log.println(Log.ERROR, "Login", "Clave: " + clave + "; Valor: "
                                + ("Set-Cookie".equalsIgnoreCase(clave) ? "[oculto]" : valor));
                    }

                    if (headerFields.get("Set-Cookie") == null) {
                        Log.println(Log.ERROR, "Login", "****** No se ha enviado ninguna cookie");
                    } else {
                        // Only the first Set-Cookie header is kept. Splitting on ";" keeps the
                        // name=value pair and drops attributes: "SID=abc; path=/; HttpOnly" is
                        // stored as "SID=abc".
                        String cookie = headerFields.get("Set-Cookie").get(0);
                        String[] campos = cookie.split(";");
                        Log.println(Log.ERROR, "Login", "****** Cookie recibida");

                        // Guardamos la cookie en la base de datos. NOTA: la cookie se guarda desde la URL del login en adelante
                        CookieDBHelper cdhelper = new CookieDBHelper(context);
                        // insertarDatos drops and recreates the table before inserting, so after a
                        // login there is exactly one row, with id 1, which is the row getCookie
                        // and getUser query.
                        cdhelper.insertarDatos(campos[0], idUsuario);
                    }
                    // The same response headers are also given to the CookieManager for the login
                    // URL, so connections made through the default handler carry the cookie.
                    cookieManager.put(url.toURI(), conn.getHeaderFields());

                } else {
                    Log.println(Log.ERROR, "Login", "Result es NULL");
                }
            } else {
                this.login = false;
                Log.println(Log.ERROR, "Login", "Respuesta incorrecta del servidor");
            }
        } catch (Exception e) {
            // Any exception resets login, even one thrown after login was set true, such as a
            // failed cookie store.
            this.login = false;
            Log.println(Log.ERROR, "Login", "ERROR: " + e.toString());
            e.printStackTrace();
        }
    }


    @Override
    protected Login doInBackground(String... strings) {
        this.running = true;

        // Se loguea en el servidor
        post();
        Log.println(Log.ERROR, "Login", "Finaliza la ejecucci\u00f3n del login");
        this.running = false;
        // Returning this hands the same instance to onPostExecute and to get() callers.
        return this;
    }


    @Override
    protected void onPostExecute(Login aLogin) {
        super.onPostExecute(aLogin);
    }


    /**
     * Devuelve true si el login se ha realizado correctamente
     */
    public boolean isLogin() {
        return this.login;
    }

    /**
     * Devuelve el mensaje recibido del servidor.
     * Puede ser utilizado para conocer el error obtenido.
     */
    public String getMessage() {
        return this.message;
    }

    public boolean hasError() {
        return this.error;
    }


    public boolean isRunning() {
        return this.running;
    }

}
