/*
 * Sends a user's edited profile to the server's perfil_android.php page as a URL-encoded POST body
 * from a background AsyncTask, then reads the JSON reply into the result and message fields. The
 * constructor stores every profile value and the Context. doInBackground runs post() and clears
 * running when post() returns, so callers poll isRunning() and then read getResult() and
 * getMessage(). An ERROR reply whose message matches the expired-session text drops the stored
 * cookie table through CookieDBHelper.borrarBD. Network and JSON failures are caught and only
 * logged, which leaves result and message unset.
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
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Esta clase gestiona la modificación del perfil de usuario
 */
public class  ActualizarPerfilUsuario extends AsyncTask<String, Void, String> {

    /**
     * Marked volatile because doInBackground writes it on the worker thread while isRunning()
     * reads it from the caller's thread. It starts true in the constructor, so a poll made before
     * the task starts does not see the task as finished.
     */
    volatile boolean running;
    /**
     * message and result are set only when the server answers 200 with a JSON body; in every other
     * case they stay null.
     */
    String message;
    Context context;
    /**
     * Field names differ from the request parameter names: fname is sent as fechanacimiento, pais
     * as paises, codProvincia as provincia, and tfnPersonal and tfnEmpresa as tfnpersonal and
     * tfnempresa.
     */
    String nombre, apellidos, pais, documento, fname, sexo, direccion, cp, localidad, codProvincia, tfnPersonal,
            tfnEmpresa, email, emailEmpresa;
    String result;

    public ActualizarPerfilUsuario(Context context, String nombre, String apellidos, String pais, String documento,
                                   String fname, String sexo, String direccion, String cp, String localidad, String codProvincia,
                                   String tfnPersonal, String tfnEmpresa, String email, String emailEmpresa) {
        this.context = context;
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.pais = pais;
        this.documento = documento;
        this.fname = fname;
        this.sexo = sexo;
        this.direccion = direccion;
        this.cp = cp;
        this.localidad = localidad;
        this.codProvincia = codProvincia;
        this.tfnPersonal = tfnPersonal;
        this.tfnEmpresa = tfnEmpresa;
        this.email = email;
        this.emailEmpresa = emailEmpresa;

        running = true;

    }

    @Override
    protected String doInBackground(String... strings) {
        running = true;

        // Se envían los datos del perfil al servidor
        post();
        Log.println(Log.ERROR, "Login", "Finaliza la ejecucci\u00f3n del login");
        running = false;
        // The task's own result is always null; the outcome is read through getResult() and
        // getMessage().
        return null;
    }


    // Codifica un valor para enviarlo en el cuerpo del formulario
    private static String codificar(String valor) throws UnsupportedEncodingException {
        // String.valueOf turns a null field into the text "null" before encoding, so a missing
        // value is sent as that word; for example, a null cp goes out as cp=null.
        return URLEncoder.encode(String.valueOf(valor), "UTF-8");
    }


    private void post() {
        try {

            // Url a consultar
            URL url = new URL(Datos.URL + "/perfil_android.php");
            // Abrimos la conexión por https
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            // TODO hay que establecer la cookie si ya se ha logueado previamente

            conn.setRequestMethod("POST");
            // Sin doOutput getOutputStream falla en las implementaciones que lo exigen
            conn.setDoOutput(true);

            // Enviamos los datos del perfil con el comando POST
            String parametros = "android=true&modificar=true&nombre=" + codificar(nombre) + "&apellidos=" + codificar(apellidos) + "&documento=" + codificar(documento) + "&sexo=" + codificar(sexo) +
                    "&direccion=" + codificar(direccion) + "&cp=" + codificar(cp) + "&localidad=" + codificar(localidad) + "&tfnpersonal=" + codificar(tfnPersonal) + "&tfnempresa=" + codificar(tfnEmpresa) +
                     "&email=" + codificar(email) + "&emailempresa=" + codificar(emailEmpresa) + "&fechanacimiento=" + codificar(fname) + "&paises=" + codificar(pais) + "&provincia=" + codificar(codProvincia);
            // getOutputStream opens the connection, so the body is written before connect().
            // Closing the writer also closes the request stream, so the whole form is sent.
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
            // For error statuses of 400 and above, getInputStream throws, so those replies end in
            // the catch block instead of the non-200 branch below.
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String respuesta = IOUtils.toString(in, "UTF-8");
            Log.println(Log.ERROR, "Login", "Response: " + respuesta);

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                // Respuesta correcta
                JSONObject json;
                json = new JSONObject(respuesta);
                CookieDBHelper cdh = new CookieDBHelper(context);
                // On Android's org.json, get throws JSONException for a missing key, so a reply
                // without "result" is handled by the catch block.
                if (json.get("result") != null && json.get("result").equals("ERROR")) {
                    Log.println(Log.ERROR, "Login", "Result: " + json.get("result"));
                    if (json.get("message") != null) {
                        Log.println(Log.ERROR, "Login", "Message: " + json.get("message"));
                        message = json.get("message").toString();
                        // Only this exact text clears the cookie; any other ERROR message is just
                        // kept in message for the caller.
                        if (message.equals("Sesion caducada")) {
                            // Borro la cookie de la base de datos
                            cdh.borrarBD(null);
                        }
                    } else {
                        Log.println(Log.ERROR, "Login", "Message es NULL");
                    }
                } else if (json.get("result") != null) {
                    // Any result other than ERROR is copied as it is. getString throws if
                    // "message" is missing, which sends control to the catch block after result
                    // has already been set.
                    this.result = json.getString("result");
                    this.message = json.getString("message");
                } else {
                    Log.println(Log.ERROR, "Login", "Result es NULL");
                }
            } else {
                Log.println(Log.ERROR, "Login", "Respuesta incorrecta del servidor");
            }
        } catch (Exception e) {
            // Exceptions stop here, so a caller can tell that a request failed only because result
            // is still null.
            Log.println(Log.ERROR, "Login", "ERROR: " + e.toString());
            e.printStackTrace();
        }
    }


    public boolean isRunning() {
        return running;
    }



    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

}
