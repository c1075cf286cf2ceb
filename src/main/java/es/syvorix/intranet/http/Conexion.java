package es.syvorix.intranet.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import es.syvorix.intranet.almacenamiento.CookieDBHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Esta clase gestiona el acceso al servidor para obtener un determinado fichero JSON o similar
 */
public class Conexion extends AsyncTask{

    volatile boolean running = false;
    /**
     * This reports whether a stored cookie was sent on this run. It is cleared again when the
     * server says there is no session or it has expired.
     */
    boolean cookie = false;
    Context context;
    String paginaConexion;
    String respuesta;
    String opcionesAdicionales;
    /**
     * This is parsed from the stored user, so it stays 0 until a cookie is found. A non-numeric
     * user makes parseInt throw, which ends the run in the catch block.
     */
    int usuario;


    public Conexion(Context context, String paginaConexion, String opcionesAdicionales){
        this.context = context;
        this.paginaConexion = paginaConexion;
        this.opcionesAdicionales = opcionesAdicionales;
        cookie = false;
        this.running = true;
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // Obtenemos la cookie de la BD
            CookieDBHelper cdh = new CookieDBHelper(context);

            HttpClient httpClient = new DefaultHttpClient();
            // For example, paginaConexion "pagina.php" with opcionesAdicionales "id=3" gives
            // Datos.URL + "/pagina.php?android=true&id=3". The options are appended without any
            // encoding.
            String urlCompleta = Datos.URL + "/" + paginaConexion + "?android=true";
            if(opcionesAdicionales != null) {
                // Se añaden las opciones adicionales. El caracter & precedente no debe incluirse en las opciones
                urlCompleta += "&" + opcionesAdicionales;
            }
            Log.println(Log.ERROR, "Conexion", "************** " + urlCompleta +"******************");
            HttpPost request = new HttpPost(urlCompleta);

            // Without a stored cookie no request is made and respuesta stays null.
            if(cdh.getCookie() != null){
                cookie = true;
                usuario = Integer.parseInt(cdh.getUser());
                request.setHeader("Cookie", cdh.getCookie());
                // Hacemos la llamada al servidor con la cookie
                HttpResponse response = httpClient.execute(request);
                int connectionStatusCode = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();

                // Almacenamos la respuesta
                respuesta = EntityUtils.toString(entity);

                if (connectionStatusCode == HttpStatus.SC_OK) {
                    Log.println(Log.ERROR, "Conexion", "**********************************");
                    Log.println(Log.ERROR, "Conexion", "Ok, 200");
                    Log.println(Log.ERROR, "Conexion", "Respuesta: " + respuesta);
                    // These are plain prefix matches on the raw text, so the server's spacing and
                    // key order must match exactly. Any other formatting counts as a live session.
                    if (respuesta.startsWith("{\"login\": false") ||
                            respuesta.startsWith("{\"result\":\"ERROR\", \"message\":\"Sesi\u00f3n caducada\"}")) {
                        // Hay que borrar la cookie de la base de datos porque no hay sesión iniciada o ha caducado
                        Log.println(Log.ERROR, "Conexion", "No logueado o sesi\u00f3n caducada");
                        cdh.borrarBD(null);
                        cookie = false;
                        respuesta = null;
                    } else {
                        // La sesión sigue viva
                        Log.println(Log.ERROR, "Conexion", "Se mantiene la sesi\u00f3n");
                    }
                } else {
                    // Una página de error no es la respuesta pedida
                    respuesta = null;
                }
            }
            else {
                cookie = false;
                Log.println(Log.ERROR, "Conexion", "No hay cookie guardada en la base de datos");
                respuesta = null;
            }
            // onPostExecute also clears this flag. Clearing it here lets a caller polling
            // isRunning see completion before onPostExecute runs on the UI thread.
            running = false;
        } catch (Exception e) {
            Log.println(Log.ERROR, "Conexion", "Error: " + e.toString());
            e.printStackTrace();
            running = false;
        }
        return this;
    }


    public String getRespuesta(){
        return respuesta;
    }


    public int getUsuario(){
        return usuario;
    }


    @Override
    protected void onPostExecute(Object obj){
        // se ha ejecutado el post, por lo tanto hay que indicar que ha finalizado
        running = false;
    }


    public boolean isRunning(){
        return this.running;
    }


    public boolean hasCookie(){
        return this.cookie;
    }


}
