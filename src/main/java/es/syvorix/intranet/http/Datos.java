package es.syvorix.intranet.http;

/**
 * En esta clase se guardan las direcciones a las que se accede para hacer el login y
 * otras funcionalidades similares
 */
public class Datos {

    // URL del servidor de la intranet (la propiedad intranet.url la cambia)
    static String URL = System.getProperty("intranet.url", "https://intranet.example/intranet");


    public Datos(){}
}
