/*
 * Loads a user profile from the server into an Android form and sends the edited values back.
 * onCreate fills three in-memory lists that back the country, province and sex spinners. It then
 * runs a Conexion request for the profile script, polls until that request stops running, binds
 * each view and copies each non-null JSON field into it. Countries and provinces travel as integer
 * codes: getPais and getProvincia turn a received code into the display name to select, and
 * getCodPais and getCodProvincia turn the selected name back into the code that the Enviar button
 * sends. The button handler reads every field, runs an ActualizarPerfilUsuario task, polls it the
 * same way and shows its result in a Snackbar.
 */
package es.syvorix.intranet;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import es.syvorix.intranet.http.ActualizarPerfilUsuario;
import es.syvorix.intranet.http.Conexion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Single screen that both reads and writes the profile. All state lives in instance fields: the
 * views are bound in onCreate, and the string fields are overwritten on each press of the send
 * button. Nothing is saved in the instance state Bundle, so a recreated activity repeats the
 * server request from the start.
 */
public class PerfilUsuarioActivity extends AppCompatActivity {

    /**
     * Bound right after setContentView, before the profile is loaded, so its listener exists even
     * while the load runs. The listener only reads the other views when a click arrives.
     */
    Button enviarButton;

    /**
     * Bound inside the try block of onCreate, after the server response has been parsed. Its
     * adapter is paisesList, so getSelectedItem returns one of those strings, which must match a
     * case label of getCodPais.
     */
    Spinner paisesSpinner;
    /**
     * These text views are assigned only inside the load block of onCreate. The click listener
     * reads them later, which works because onCreate runs to completion on the main thread before
     * any click can be dispatched there.
     */
    EditText nombreEditText, apellidosEditText, documentoEditText, fnameEditText, direccionEditText, cpEditText,
            localidadEditText, tfnPersonalEditText, tfnEmpresaEditText, emailEditText, emailEmpresaEditText;
    /**
     * Both spinners get their adapters in onCreate. sexoSpinner's positions are fixed by the order
     * of sexoList: position 0 is HOMBRE and position 1 is MUJER, and the load code and the send
     * code both depend on that order.
     */
    Spinner provinciasSpinner, sexoSpinner;

    /**
     * Display names for the province spinner, in the order shown to the user. A name's position
     * has no link to its numeric code: getCodProvincia and getProvincia do that translation, so
     * the names here must match their case labels exactly.
     */
    List<String> provinciasList;
    /**
     * Holds the two labels HOMBRE and MUJER. The send handler compares the selected item with the
     * literal HOMBRE, so renaming an entry here changes which letter is sent.
     */
    List<String> sexoList;
    /**
     * Display names for the country spinner, kept in insertion order by the ArrayAdapter. Each
     * name is turned into a number by getCodPais before sending, and a name without a matching
     * case there is sent as 0.
     */
    List<String> paisesList;

    /**
     * Snapshot of the form taken on each press of the send button. After the handler runs, sexo
     * holds the single letter m or f rather than the spinner label, and pais and provincia hold
     * display names that are only converted to codes at the moment the task is built.
     */
    String nombre, apellidos, documento, fname, direccion, cp, localidad, tfnPersonal, tfnEmpresa, email, emailEmpresa, sexo, provincia, pais;

    /**
     * Builds the whole screen in one pass. It sets the layout and the action bar and installs the
     * send listener, then fills the spinner lists. It then fetches the profile and waits for the
     * answer before binding views and copying values, so onCreate returns only once the request
     * has stopped running. Any exception in the fetch-and-fill block is logged and ends the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call has to come first so that the AppCompat machinery is ready before
        // getSupportActionBar is used below.
        super.onCreate(savedInstanceState);
        // Inflates the layout; every findViewById call later in this method depends on these ids
        // existing in activity_perfil_usuario.
        setContentView(R.layout.activity_perfil_usuario);

        // The support action bar is used directly, without a null check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Perfil de usuario");
        actionBar.setSubtitle("Intranet");
        // Shows the Up arrow; a tap on it reaches onSupportNavigateUp, which treats it as a Back
        // press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // ====================================================================
        // Botón "Enviar", cuando el usuario pulse éste botón se leerán todos
        // los campos del formulario y se enviarán al servidor para actualizar
        // el perfil del usuario.
        // ====================================================================
        enviarButton = findViewById(R.id.enviarButton);

        // Anonymous listener, so inside it this refers to the listener object, not the activity.
        // That is why the synchronized block below locks the listener and why
        // getApplicationContext is used without a qualifier.
        enviarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leer y guardar textbox "nombreEditText"
                nombre = nombreEditText.getText().toString();
                // Each value read from the form is also written to the log under the tag
                // PerfilUsuarioActivity at ERROR priority. The log line follows the assignment, so
                // it shows exactly the text that will be sent.
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Nombre: "+nombre);

                // Leer y guardar textbox "apellidosEditText"
                apellidos = apellidosEditText.getText().toString();
                // getText().toString() returns an empty string, not null, for an empty box, so the
                // fields are always non-null strings when they reach the task.
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Apellidos: "+apellidos);

                // Leer y guardar textbox "documentoEditText"
                documento = documentoEditText.getText().toString();
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Documento: "+documento);

                // Leer y guardar textbox "fnameEditText"
                fname = fnameEditText.getText().toString();
                // Read the same way as the other text boxes; fname is the name used for the field
                // throughout this screen and in the JSON key of the load step.
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Fname: "+fname);

                // Leer y guardar textbox "direccionEditText"
                direccion = direccionEditText.getText().toString();
                // Text fields are sent as typed; no trimming or validation is done before the
                // request is built.
                Log.println(Log.ERROR,"PerfilUsuarioActivity", "Dirección: "+direccion);

                // Leer y guardar textbox "cpEditText"
                cp = cpEditText.getText().toString();
                // The postal code is handled as text, so leading zeros typed by the user are kept.
                Log.println(Log.ERROR,"PerfilUsuarioActivity", "CP: "+cp);

                // Leer y guardar textbox "localidadEditText"
                localidad = localidadEditText.getText().toString();
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Localidad: "+localidad);

                // Leer y guardar textbox "tfnPersonalEditText"
                tfnPersonal = tfnPersonalEditText.getText().toString();
                // Phone numbers are strings as well, sent without any format check.
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Teléfono personal: "+ tfnPersonal);

                // Leer y guardar textbox "tfnEmpresaEditText"
                tfnEmpresa = tfnEmpresaEditText.getText().toString();
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Teléfono empresa: "+ tfnEmpresa);

                // Leer y guardar textbox "emailEditText"
                email = emailEditText.getText().toString();
                // Both e-mail values are taken verbatim from their boxes.
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Email: "+email);

                // Leer y guardar textbox "emailEmpresaEditText"
                emailEmpresa = emailEmpresaEditText.getText().toString();
                // Last text field; from here on the values come from the three spinners.
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Email empresa: "+emailEmpresa);

                // Leer y guardar spinner "paisesSpinner"
                pais = (String) paisesSpinner.getSelectedItem();
                // The cast works because the adapter holds Strings. The log shows the numeric
                // code, not the name: for example, with ESPAÑA selected getCodPais returns 724 and
                // the log reads País: 724.
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "País: "+getCodPais(pais));

                // Leer y guardar spinner "sexoSpinner"
                sexo = (String) sexoSpinner.getSelectedItem();
                // Maps the spinner label to the single letter the server uses. HOMBRE becomes m,
                // and any other label, which with this list means MUJER, becomes f. The load code
                // applies the reverse rule, selecting position 0 for m and 1 otherwise.
                if(sexo.equals("HOMBRE"))
                    sexo = "m";
                else
                    sexo = "f";
                // At this point sexo already holds the converted letter, so the log shows m or f.
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Sexo: "+sexo);

                // Leer y guardar spinner "provinciasSpinner"
                provincia = (String) provinciasSpinner.getSelectedItem();
                // Logs the province code; for example MADRID gives 28 and ASTURIAS gives 33, since
                // the codes do not follow the list order.
                Log.println(Log.ERROR, "PerfilUsuarioActivity", "Provincia: "+getCodProvincia(provincia));

                // Instanciamos la tarea que envía al servidor los datos del perfil, con los códigos
                // de país y provincia correspondientes a los elementos seleccionados.
                ActualizarPerfilUsuario actualizarPerfilUsuario = new ActualizarPerfilUsuario(getApplicationContext(), nombre, apellidos, getCodPais(pais)+"",
                        documento, fname, sexo, direccion, cp, localidad, getCodProvincia(provincia)+"", tfnPersonal, tfnEmpresa, email, emailEmpresa);
                // Starts the update task. Its constructor takes fourteen positional String
                // arguments in the order name, surnames, country code, document, fname, sex,
                // address, postal code, town, province code, personal phone, company phone,
                // e-mail, company e-mail. The compiler would not catch two of them being swapped.
                // The codes are turned into text by concatenating an empty string, so 724 becomes
                // "724".
                actualizarPerfilUsuario.execute();

                // Wraps the wait and the result handling. Both wait, which can throw
                // InterruptedException, and any runtime error are logged by the catch below
                // instead of ending the activity.
                try {
                    // Se irá preguntando a la tarea asíncrona si finalizó ya la ejecución.
                    // isRunning(); devuelve 'true' cuando continúa la ejecución, y devuelve false cuando la ejecución finalizó.
                    // En caso de que se haya finalizado, se seguirá hacia delante con el código, sino, se esperará a la respuesta
                    // en la tarea asíncrona 'actualizarPerfilUsuario'.
                    while (actualizarPerfilUsuario.isRunning()) {
                        // wait may only be called by a thread that holds the object's monitor, so
                        // the block locks the listener before waiting. wait returns after at most
                        // 500 ms or earlier on a notify, and the loop then asks isRunning again.
                        // The click handler does not return until the task has stopped running.
                        synchronized (this) {
                            // La tarea se suspenderá durante 500 milisegundos entre comprobaciones.
                            wait(500);
                        }
                    }

                    // Cuando se obtenga una respuesta se realizará una comprobación del resultado.
                    //
                    // En caso de que la sesión haya caducado en el servidor remoto, el resultado devolvería
                    // la sesión caducada y se cerraría la actividad.
                    if ("{\"result\":\"ERROR\", \"message\":\"Sesion caducada\"}".equals(actualizarPerfilUsuario.getResult())) {
                        // Reached only when the result string equals the whole session-expired
                        // JSON text character for character, including the space after the comma.
                        // Any other spacing or key order does not match.
                        Log.println(Log.ERROR, "PerfilUsuarioActivity", "Sesión caducada");
                        // finish only asks the system to close the activity; this method keeps
                        // running, so the Snackbar check below is still evaluated.
                        finish();
                    }

                    // The Snackbar is shown only when the task has both a result and a message. If
                    // either is null the user gets no visual feedback from this handler.
                    if((actualizarPerfilUsuario.getResult() != null) && (actualizarPerfilUsuario.getMessage() != null)) {
                        // The Snackbar needs a view to find a parent to attach to; the surname box
                        // serves as that anchor. LENGTH_INDEFINITE keeps the text on screen until
                        // it is dismissed or replaced, and the text reads as result, colon,
                        // message.
                        Snackbar snackbar = Snackbar.make(apellidosEditText, actualizarPerfilUsuario.getResult()+": "+actualizarPerfilUsuario.getMessage(), Snackbar.LENGTH_INDEFINITE);
                        snackbar.show();
                    }

                } catch (Exception e) {
                    // Errors here are only logged with their stack trace; the form stays open with
                    // the user's input intact.
                    Log.println(Log.ERROR, "PerfilUsuarioActivity", "ERROR: " + e);
                    e.printStackTrace();
                }
            }
        });

        /*
        ----------------------------------------------------------------------
        #################### SPINNERS - RELLENANDO DATA ######################
        ---------------------------------------------------------------------
         */
        // Instanciamos el ArrayList para la provincia, el sexo y los países
        provinciasList = new ArrayList<>();
        // The three lists are created fresh on each onCreate; the adapters built later read them
        // directly.
        sexoList = new ArrayList<>();
        // Country names go in this list in the order the spinner will show them.
        paisesList = new ArrayList<>();

        // Añadimos los sexos al ArrayList, después a través del adaptador iremos leyendo
        // elemento por elemento para pintarlos en pantalla.
        sexoList.add("HOMBRE");
        // MUJER goes in second, so it sits at position 1; the load code selects position 1 for any
        // sex value other than m.
        sexoList.add("MUJER");

        // Añadimos las provincias al ArrayList, después a través del adaptador iremos leyendo
        // elemento por elemento para pintarlos en pantalla.
        provinciasList.add("ALAVA");
        // Provinces are added in display order. Their numeric codes are assigned separately in
        // getCodProvincia, so position and code differ: ALAVA is at position 0 with code 1,
        // ALBACETE at position 1 with code 2.
        provinciasList.add("ALBACETE");
        provinciasList.add("ALICANTE");
        provinciasList.add("ALMERIA");
        // ASTURIAS is fifth in the list but maps to code 33, which shows that list order and code
        // cannot be used in place of each other.
        provinciasList.add("ASTURIAS");
        provinciasList.add("AVILA");
        provinciasList.add("BADAJOZ");
        provinciasList.add("BARCELONA");
        provinciasList.add("BURGOS");
        provinciasList.add("CACERES");
        provinciasList.add("CADIZ");
        // CANTABRIA maps to code 39 in getCodProvincia and back through getProvincia.
        provinciasList.add("CANTABRIA");
        // The full text, spaces included, is the key used by getCodProvincia; a shortened name
        // here would be sent as code 0.
        provinciasList.add("CASTELLON DE LA PLANA");
        // CEUTA maps to code 51, one of the two highest province codes together with MELILLA at
        // 52.
        provinciasList.add("CEUTA");
        provinciasList.add("CIUDAD REAL");
        provinciasList.add("CORDOBA");
        provinciasList.add("CUENCA");
        provinciasList.add("GERONA");
        provinciasList.add("GIPUZCOA");
        provinciasList.add("GRANADA");
        provinciasList.add("GUADALAJARA");
        provinciasList.add("HUELVA");
        provinciasList.add("HUESCA");
        // ISLAS BALEARES maps to code 7 despite its late position in the list.
        provinciasList.add("ISLAS BALEARES");
        provinciasList.add("JAEN");
        // The Ñ must stay the same character as in the switch label of getCodProvincia and in
        // getProvincia's case 15, or the string comparison fails.
        provinciasList.add("LA CORUÑA");
        provinciasList.add("LA RIOJA");
        // LAS PALMAS maps to code 35, while STA. CRUZ DE TENERIFE further down maps to 38.
        provinciasList.add("LAS PALMAS");
        provinciasList.add("LEON");
        provinciasList.add("LERIDA");
        provinciasList.add("LUGO");
        provinciasList.add("MADRID");
        provinciasList.add("MALAGA");
        provinciasList.add("MELILLA");
        provinciasList.add("MURCIA");
        provinciasList.add("NAVARRA");
        provinciasList.add("ORENSE");
        provinciasList.add("PALENCIA");
        provinciasList.add("PONTEVEDRA");
        provinciasList.add("SALAMANCA");
        provinciasList.add("SEGOVIA");
        provinciasList.add("SEVILLA");
        provinciasList.add("SORIA");
        // The abbreviation and the dot are part of the key; getCodProvincia and getProvincia both
        // spell it this way.
        provinciasList.add("STA. CRUZ DE TENERIFE");
        provinciasList.add("TARRAGONA");
        provinciasList.add("TERUEL");
        provinciasList.add("TOLEDO");
        provinciasList.add("VALENCIA");
        provinciasList.add("VALLADOLID");
        provinciasList.add("VIZCAYA");
        provinciasList.add("ZAMORA");
        // Last of the fifty-two province names added here; getProvincia has a case for each code
        // from 1 to 52.
        provinciasList.add("ZARAGOZA");

        // Añadimos los países al ArrayList, después a través del adaptador iremos leyendo
        // elemento por elemento para pintarlos en pantalla.
        paisesList.add("AFGANISTÁN");
        // Country names follow the spinner display order. Their codes come from getCodPais; for
        // example ALBANIA is second in the list and maps to 8.
        paisesList.add("ALBANIA");
        paisesList.add("ALEMANIA");
        paisesList.add("ANDORRA");
        paisesList.add("ANGOLA");
        paisesList.add("ANGUILLA");
        paisesList.add("ANTÁRTIDA");
        paisesList.add("ANTIGUA Y BARBUDA");
        paisesList.add("ANTILLAS HOLANDESAS");
        paisesList.add("ARABIA SAUDÍ");
        paisesList.add("ARGELIA");
        paisesList.add("ARGENTINA");
        paisesList.add("ARMENIA");
        paisesList.add("ARUBA");
        // Names are matched exactly by getCodPais and getPais, so this spelling has to stay
        // identical in all three places.
        paisesList.add("ARY MECEDONIA");
        paisesList.add("AUSTRALIA");
        paisesList.add("AUSTRIA");
        paisesList.add("AZERBAIYÁN");
        paisesList.add("BAHAMAS");
        paisesList.add("BAHRÉIN");
        paisesList.add("BANGLADESH");
        paisesList.add("BARBADOS");
        paisesList.add("BÉLGICA");
        paisesList.add("BELICE");
        paisesList.add("BENIN");
        paisesList.add("BERMUDAS");
        paisesList.add("BHUTÁN");
        paisesList.add("BIELORRUSIA");
        paisesList.add("BOLIVIA");
        paisesList.add("BOSNIA Y HERZEGOVINA");
        paisesList.add("BOTSUANA");
        paisesList.add("BRASIL");
        paisesList.add("BRUNÉI");
        paisesList.add("BULGARIA");
        paisesList.add("BURKINA FASO");
        paisesList.add("BURUNDI");
        paisesList.add("CABO VERDE");
        paisesList.add("CAMBOYA");
        paisesList.add("CAMERÚN");
        paisesList.add("CANADÁ");
        paisesList.add("CHAD");
        paisesList.add("CHILE");
        paisesList.add("CHINA");
        paisesList.add("CHIPRE");
        paisesList.add("CIUDAD DEL VATICANO");
        paisesList.add("COLOMBIA");
        paisesList.add("COMORAS");
        paisesList.add("CONGO");
        paisesList.add("COREA DEL NORTE");
        paisesList.add("COREA DEL SUR");
        paisesList.add("COSTA DE MARFIL");
        paisesList.add("COSTA RICA");
        paisesList.add("CROACIA");
        paisesList.add("CUBA");
        paisesList.add("DINAMARCA");
        paisesList.add("DOMINICA");
        paisesList.add("ECUADOR");
        paisesList.add("EGIPTO");
        paisesList.add("EL SALVADOR");
        paisesList.add("EMIRATOS ÁRABES UNIDOS");
        paisesList.add("ERITREA");
        paisesList.add("ESLOVAQUIA");
        paisesList.add("ESLOVENIA");
        // ESPAÑA maps to 724 in getCodPais, and getPais(724) returns the same string, so a profile
        // stored with 724 reselects this entry on load.
        paisesList.add("ESPAÑA");
        paisesList.add("ESTADOS UNIDOS");
        paisesList.add("ESTONIA");
        paisesList.add("ETIOPÍA");
        paisesList.add("FILIPINAS");
        paisesList.add("FINLANDIA");
        paisesList.add("FIYI");
        paisesList.add("FRANCIA");
        paisesList.add("GABÓN");
        paisesList.add("GAMBIA");
        paisesList.add("GEORGIA");
        paisesList.add("GHANA");
        paisesList.add("GIBRALTAR");
        // GRANADA also appears in the province list; the two lists and their lookups are separate,
        // so the shared name causes no clash.
        paisesList.add("GRANADA");
        paisesList.add("GRECIA");
        paisesList.add("GROENLANDIA");
        paisesList.add("GUADALUPE");
        paisesList.add("GUAM");
        paisesList.add("GUATEMALA");
        paisesList.add("GUAYANA FRANCESA");
        paisesList.add("GUINEA");
        paisesList.add("GUINEA ECUATORIAL");
        paisesList.add("GUINEA-BISSAU");
        paisesList.add("GUYANA");
        paisesList.add("HAITÍ");
        paisesList.add("HONDURAS");
        paisesList.add("HONG KONG");
        paisesList.add("HUNGRÍA");
        paisesList.add("INDIA");
        paisesList.add("INDONESIA");
        paisesList.add("IRÁN");
        paisesList.add("IRAQ");
        paisesList.add("IRLANDA");
        paisesList.add("ISLA BOUVET");
        paisesList.add("ISLA DE NAVIDAD");
        paisesList.add("ISLA NORFOLK");
        paisesList.add("ISLANDIA");
        paisesList.add("ISLAS CAIMÁN");
        paisesList.add("ISLAS COCOS");
        paisesList.add("ISLAS COOK");
        paisesList.add("ISLAS FEROE");
        paisesList.add("ISLAS GEORGIAS DEL SUR Y SANDWICH DEL SUR");
        paisesList.add("ISLAS GRAND");
        paisesList.add("ISLAS HEARD Y MCDONALD");
        // ISLAS MALDIVAS maps to 238 and MALDIVAS further down maps to 462; each entry round-trips
        // through its own code.
        paisesList.add("ISLAS MALDIVAS");
        paisesList.add("ISLAS MARIANAS DEL NORTE");
        paisesList.add("ISLAS MARSHALL");
        paisesList.add("ISLAS PITCAIRN");
        paisesList.add("ISLAS SOLOMÓN");
        paisesList.add("ISLAS TURCAS Y CAICOS");
        paisesList.add("ISLAS ULTRAMARINAS DE ESTADOS UNIDOS");
        paisesList.add("ISLAS VÍRGENES BRITÁNICAS");
        paisesList.add("ISLAS VÍRGENES DE LOS ESTADOS UNIDOS");
        paisesList.add("ISRAEL");
        paisesList.add("ITALIA");
        paisesList.add("JAMAICA");
        paisesList.add("JAPÓN");
        paisesList.add("JORDANIA");
        paisesList.add("KAZAJSTÁN");
        paisesList.add("KENIA");
        paisesList.add("KIRGUISTÁN");
        paisesList.add("KIRIBATI");
        paisesList.add("KUWAIT");
        paisesList.add("LAOS");
        paisesList.add("LESOTHO");
        paisesList.add("LETINA");
        paisesList.add("LÍBANO");
        paisesList.add("LIBERIA");
        paisesList.add("LIBIA");
        paisesList.add("LIECHTENSTEIN");
        paisesList.add("LITUANIA");
        paisesList.add("LUXEMBURGO");
        paisesList.add("MADAGASCAR");
        paisesList.add("MALASIA");
        paisesList.add("MALAWI");
        paisesList.add("MALDIVAS");
        paisesList.add("MALÍ");
        paisesList.add("MALTA");
        paisesList.add("MARRUECOS");
        paisesList.add("MARTINICA");
        paisesList.add("MAURICIO");
        paisesList.add("MAURITANIA");
        paisesList.add("MAYOTTE");
        paisesList.add("MÉXICO");
        paisesList.add("MICRONESIA");
        paisesList.add("MOLDAVIA");
        paisesList.add("MÓNACO");
        paisesList.add("MONGOLIA");
        paisesList.add("MONTSERRAT");
        paisesList.add("MOZAMBIQUE");
        paisesList.add("MYANMAR");
        paisesList.add("NAMIBIA");
        paisesList.add("NAURU");
        paisesList.add("NEPAL");
        paisesList.add("NÍGER");
        paisesList.add("NIGERIA");
        paisesList.add("NIUE");
        paisesList.add("NORUEGA");
        paisesList.add("NUEVA CALEDONIA");
        paisesList.add("NUEVA ZELANDA");
        paisesList.add("OMÁN");
        // The accent on the first A is part of the key used by getCodPais and getPais.
        paisesList.add("PÁISES BAJOS");
        paisesList.add("PAKISTÁN");
        paisesList.add("PALAU");
        paisesList.add("PALESTINA");
        paisesList.add("PANAMÁ");
        paisesList.add("PAPÚA NUEVA GUINEA");
        paisesList.add("PARAGUAY");
        paisesList.add("PERÚ");
        paisesList.add("POLINESIA FRANCESA");
        paisesList.add("POLONIA");
        paisesList.add("PORTUGAL");
        paisesList.add("PUERTO RICO");
        paisesList.add("QATAR");
        paisesList.add("REINO UNIDO");
        paisesList.add("REPÚBLICA CENTROAFRICANA");
        paisesList.add("REPÚBLICA CHECA");
        paisesList.add("REPÚBLICA DEMOCRÁTICA DEL CONGO");
        paisesList.add("REPÚBLICA DOMINICANA");
        paisesList.add("REUNIÓN");
        paisesList.add("RUANDA");
        paisesList.add("RUMANÍA");
        paisesList.add("RUSIA");
        // The ArrayAdapter shows items in insertion order with no sorting, so this entry appears
        // just before SAMOA on screen.
        paisesList.add("SHARA OCCIDENTAL");
        paisesList.add("SAMOA");
        paisesList.add("SAMOA AMERICANA");
        paisesList.add("SAN CRISTÓBAL Y NEVIS");
        paisesList.add("SAN MARINO");
        paisesList.add("SAN PEDRO Y MIQUELÓN");
        paisesList.add("SAN VICENTE Y LAS GRANADINAS");
        paisesList.add("SANTA HELENA");
        paisesList.add("SANTA LUCÍA");
        paisesList.add("SANTO TOMÉ Y PRÍNCIPE");
        paisesList.add("SENEGAL");
        paisesList.add("SERBIA Y MONTENEGRO");
        paisesList.add("SEYCHELLES");
        paisesList.add("SIERRA LEONA");
        paisesList.add("SINGAPUR");
        paisesList.add("SIRIA");
        paisesList.add("SOMALIA");
        paisesList.add("SRI LANKA");
        paisesList.add("SUAZILANDIA");
        paisesList.add("SUDÁFRICA");
        paisesList.add("SUDÁN");
        paisesList.add("SUECIA");
        paisesList.add("SUIZA");
        paisesList.add("SURINAM");
        paisesList.add("SVALBARD Y JAN MAYEN");
        paisesList.add("TAILANDIA");
        paisesList.add("TAIWÁN");
        paisesList.add("TANZANIA");
        paisesList.add("TAYIKISTÁN");
        paisesList.add("TERRITORIO BRITÁNICO DEL OCÉANO ÍNDICO");
        paisesList.add("TERRITORIO AUSTRALES FRANCESES");
        paisesList.add("TIMOR ORIENTAL");
        paisesList.add("TOGO");
        paisesList.add("TOKELAU");
        paisesList.add("TONGA");
        // Display names may cover only part of a territory; the lookups depend on the exact text,
        // not its meaning.
        paisesList.add("TRINIDAD");
        paisesList.add("TÚNEZ");
        paisesList.add("TURKEMENISTÁN");
        paisesList.add("TURQUÍA");
        paisesList.add("TUVALU");
        paisesList.add("UCRANIA");
        paisesList.add("UGANDA");
        paisesList.add("URUGAY");
        paisesList.add("UZBEKISTÁN");
        paisesList.add("VANAUTU");
        paisesList.add("VENEZUELA");
        paisesList.add("VIETNAM");
        paisesList.add("WALLIS Y FUTUMA");
        paisesList.add("YEMEN");
        paisesList.add("YIBUTI");
        paisesList.add("ZAMBIA");
        // Final country entry; on load, a code that getPais does not know yields an empty string,
        // and no item here equals it.
        paisesList.add("ZIMBAGUE");

        // Instanciamos la clase tipo Conexion con la dirección del Script, sin parámetros.
        Conexion conexion = new Conexion(this, "perfil_android.php", null);

        // Starts the request, whose outcome is read below through isRunning and getRespuesta.
        conexion.execute();

        // Everything from waiting to filling the last field is inside one try, so any failure,
        // including a parse error or a missing key, is logged and closes the screen.
        try {
            // Se irá preguntando a la tarea asíncrona si finalizó ya la ejecución.
            // isRunning(); devuelve 'true' cuando continúa la ejecución, y devuelve false cuando la ejecución finalizó.
            // En caso de que se haya finalizado, se seguirá hacia delante con el código, sino, se esperará a la respuesta
            // en la tarea asíncrona 'conexion'.
            while (conexion.isRunning()) {
                // Locks the activity itself, as wait requires holding the monitor. onCreate does
                // not return until the request has stopped running, which guarantees the response
                // is available before the views are filled, polling once per second.
                synchronized (this) {
                    // La tarea se suspenderá durante 1 segundo entre comprobaciones.
                    wait(1000);
                }
            }

            // The response is parsed before the session check. The session-expired text is itself
            // valid JSON, so parsing it does not throw and the check below still runs.
            JSONObject obj = new JSONObject(conexion.getRespuesta());

            // Exact string comparison with the session-expired JSON text; any difference in
            // spacing or order means no match.
            if (conexion.getRespuesta().equals("{\"result\":\"ERROR\", \"message\":\"Sesion caducada\"}")) {
                // Shown with the activity as context; a long Toast stays visible after the
                // activity closes.
                Toast.makeText(this, "Sesión caducada", Toast.LENGTH_LONG).show();
                // Requests closing, but the rest of this block still runs. With the
                // session-expired body, no profile key is present, so each isNull check is true
                // and the views are simply left empty.
                finish();
            }

            /*
            ----------------------------------------------------------------------
            ################## MOSTRANDO LOS DATOS EN PANTALLA ###################
            ---------------------------------------------------------------------
             */
            // Identificador de la EditText nombreEditText.
            nombreEditText = findViewById(R.id.nombreEditText);
            // Comprobamos si la respuesta 'nombre' está vacía (null) o no.
            if (!obj.isNull("nombre"))
                nombreEditText.setText(obj.getString("nombre"));

            // Identificador de la EditText apellidosEditText.
            apellidosEditText = findViewById(R.id.apellidosEditText);
            // Comprobamos si la respuesta 'apellidos' está vacía (null) o no.
            if (!obj.isNull("apellidos"))
                apellidosEditText.setText(obj.getString("apellidos"));

            // Identificador del Spinner paisesSpinner.
            paisesSpinner = findViewById(R.id.paisesSpinner);
            // Marks progress in the log before the country spinner is set up.
            Log.println(Log.ERROR, "PerfilUsuarioActivity", "Paises spinner");
            // Creación del adaptador para trabajar con el Spinner, con los datos de la ArrayList
            // paisesList.
            ArrayAdapter<String> paisesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paisesList);
            // Se indica el layout para pintar cada elemento.
            paisesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A continuación con el mismo adaptador ya se vincularán los elementos del ArrayAdapter al Spinner.
            paisesSpinner.setAdapter(paisesAdapter);
            // Comprobamos si la respuesta 'pais' está vacía (null) o no.
            if (!obj.isNull("pais")) {
                // Iteraremos por cada elemento del Spinner buscando el valor de la variable 'pais',
                // hasta encontrarlo o llegar al final de los elementos.
                boolean encontrado = false;
                // Linear scan of the spinner items, starting at position 0.
                int j = 0;
                // Stops at the first match or after the last item. On each pass,
                // obj.getInt("pais") accepts a number or a numeric string and throws JSONException
                // otherwise, which sends control to the outer catch.
                while (!encontrado && (j < paisesSpinner.getCount())) {
                    // Cuando el valor del elemento en posición "j" se corresponda con el valor de
                    // la variable 'pais' recibido desde el servidor, se indicará al Spinner que
                    // seleccione ése elemento en la posición "j" para mostrarlo en pantalla.
                    if (paisesSpinner.getItemAtPosition(j).equals(getPais(obj.getInt("pais")))) {
                        // For example, pais 724 gives getPais(724) equal to ESPAÑA, the scan finds
                        // that name and selects its position. If no item matches, the spinner
                        // keeps the position 0 that setAdapter gave it.
                        paisesSpinner.setSelection(j);
                        // Setting the flag ends the loop after the current pass, so only the first
                        // matching position is selected.
                        encontrado = true;
                    }
                    // Advances to the next spinner item; j stays within 0 to getCount() minus 1
                    // for the lookups above.
                    j++;
                }
            }

            // Identificador de la EditText documentoEditText.
            documentoEditText = findViewById(R.id.documentoEditText);
            // Comprobamos si la respuesta 'documento' está vacía (null) o no.
            if (!obj.isNull("documento"))
                documentoEditText.setText(obj.getString("documento"));

            // Identificador de la EditText fnameEditText.
            fnameEditText = findViewById(R.id.fnameEditText);
            // Comprobamos si la respuesta 'fname' está vacía (null) o no.
            if (!obj.isNull("fname"))
                fnameEditText.setText(obj.getString("fname"));

            // Identificador del Spinner sexoSpinner.
            sexoSpinner = findViewById(R.id.sexoSpinner);
            // Creación del adaptador para trabajar con el Spinner, con los datos de la ArrayList
            // sexoList.
            ArrayAdapter<String> sexoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sexoList);
            // Se indica el layout para pintar cada elemento.
            sexoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A continuación con el mismo adaptador ya se vincularán los elementos del ArrayAdapter al Spinner.
            sexoSpinner.setAdapter(sexoAdapter);
            // Marks in the log that the sex spinner now has its adapter.
            Log.println(Log.ERROR, "PerfilUsuarioActivity", "Sexo spinner");
            // Comprobamos si la respuesta 'sexo' está vacía (null) o no.
            if (!obj.isNull("sexo")) {
                // getString returns the value as text. Exactly m selects position 0 (HOMBRE), and
                // anything else selects position 1 (MUJER). A missing or null value leaves the
                // default position 0.
                if (obj.getString("sexo").equals("m"))
                    sexoSpinner.setSelection(0);
                else
                    sexoSpinner.setSelection(1);
            }

            // Identificador de la EditText direccionEditText.
            direccionEditText = findViewById(R.id.direccionEditText);
            // Comprobamos si la respuesta 'direccion' está vacía (null) o no.
            if (!obj.isNull("direccion"))
                direccionEditText.setText(obj.getString("direccion"));

            // Identificador de la EditText cpEditText.
            cpEditText = findViewById(R.id.cpEditText);
            // Comprobamos si la respuesta 'cp' está vacía (null) o no.
            if (!obj.isNull("cp"))
                cpEditText.setText(obj.getString("cp"));

            // Identificador de la EditText localidadEditText.
            localidadEditText = findViewById(R.id.localidadEditText);
            // Comprobamos si la respuesta 'localidad' está vacía (null) o no.
            if (!obj.isNull("localidad"))
                localidadEditText.setText(obj.getString("localidad"));

            // Identificador del spinner provinciasSpinner.
            provinciasSpinner = findViewById(R.id.codigoProvinciaSpinner);
            // Marks in the log that the province spinner setup begins. Its view id is
            // codigoProvinciaSpinner, which differs from the field name.
            Log.println(Log.ERROR, "PerfilUsuarioActivity", "Provincias spinner");
            // Creación del adaptador para trabajar con el Spinner, con los datos de la ArrayList
            // provinciasList.
            ArrayAdapter<String> provinciasAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, provinciasList);
            // Se indica el layout para pintar cada elemento.
            provinciasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A continuación con el mismo adaptador ya se vincularán los elementos del ArrayAdapter al Spinner.
            provinciasSpinner.setAdapter(provinciasAdapter);
            // Comprobamos si la respuesta 'provincia' está vacía (null) o no.
            if (!obj.isNull("provincia")) {
                // Iteraremos por cada elemento del Spinner buscando el valor de la variable 'provincia',
                // hasta encontrarlo o llegar al final de los elementos.
                boolean encontrado = false;
                // Same scan as for countries, applied to the province spinner.
                int j = 0;
                // Runs until a match or the end of the items; obj.getInt("provincia") is re-read
                // on each pass and must be numeric.
                while (!encontrado && (j < provinciasSpinner.getCount())) {
                    // Cuando el valor del elemento en posición "j" se corresponda con el valor de
                    // la variable 'provincia' recibido desde el servidor, se indicará al Spinner que
                    // seleccione ése elemento en la posición "j" para mostrarlo en pantalla.
                    if (provinciasSpinner.getItemAtPosition(j).equals(getProvincia(obj.getInt("provincia")))) {
                        // For example, provincia 28 gives getProvincia(28) equal to MADRID, found
                        // at its position in the list. A code outside 1 to 52 gives an empty
                        // string, nothing matches, and the default position 0 stays selected.
                        provinciasSpinner.setSelection(j);
                        // Stops the scan after the first match.
                        encontrado = true;
                    }
                    // Moves to the next spinner position.
                    j++;
                }
            }

            // Identificador de la EditText tfnPersonalEditText.
            tfnPersonalEditText = findViewById(R.id.tfnPersonalEditText);
            // Comprobamos si la respuesta 'tfnpersonal' está vacía (null) o no.
            if (!obj.isNull("tfnpersonal"))
                tfnPersonalEditText.setText(obj.getString("tfnpersonal"));

            // Identificador de la EditText tfnEmpresaEditText.
            tfnEmpresaEditText = findViewById(R.id.tfnEmpresaEditText);
            // Comprobamos si la respuesta 'tfnempresa' está vacía (null) o no.
            if (!obj.isNull("tfnempresa"))
                tfnEmpresaEditText.setText(obj.getString("tfnempresa"));

            // Identificador de la EditText emailEditText.
            emailEditText = findViewById(R.id.emailEditText);
            // Comprobamos si la respuesta 'email' está vacía (null) o no.
            if (!obj.isNull("email"))
                emailEditText.setText(obj.getString("email"));

            // Last view bound; its JSON key is emailempresa, all lower case, unlike the field
            // name.
            emailEmpresaEditText = findViewById(R.id.emailEmpresaEditText);
            // Comprobamos si la respuesta 'emailempresa' está vacía (null) o no.
            if (!obj.isNull("emailempresa"))
                emailEmpresaEditText.setText(obj.getString("emailempresa"));
        } catch (Exception e) {
            // The log tag here reads MainActivity, unlike the other messages in this class.
            Log.println(Log.ERROR, "MainActivity", "ERROR, " + e.toString());
            // The stack trace goes to standard error in addition to the log line above.
            e.printStackTrace();
            // Any failure while loading or filling the form closes the screen.
            finish();
        }
    }

    /**
     * Called when the Up arrow enabled in onCreate is tapped. It delegates to the Back behaviour
     * and returns true to report the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Turns a country display name into the integer code that is sent to the server. The String
     * switch compares with equals, so the match is exact and case-sensitive, accents included. A
     * null argument throws NullPointerException, and a name with no case returns 0.
     */
    private int getCodPais(String pais) {
        // Default result for a name that matches no case label.
        int codigo = 0;
        // Each case sets codigo and breaks, so exactly one assignment happens for a known name.
        switch(pais) {
            case "AFGANISTÁN":
                codigo = 4;
                break;
            case "ALBANIA":
                codigo = 8;
                break;
            case "ALEMANIA":
                codigo = 276;
                break;
            case "ANDORRA":
                codigo = 20;
                break;
            case "ANGOLA":
                codigo = 24;
                break;
            case "ANGUILLA":
                codigo = 660;
                break;
            case "ANTÁRTIDA":
                codigo = 10;
                break;
            case "ANTIGUA Y BARBUDA":
                codigo = 28;
                break;
            case "ANTILLAS HOLANDESAS":
                codigo = 530;
                break;
            case "ARABIA SAUDÍ":
                codigo = 682;
                break;
            case "ARGELIA":
                codigo = 12;
                break;
            case "ARGENTINA":
                codigo = 32;
                break;
            case "ARMENIA":
                codigo = 51;
                break;
            case "ARUBA":
                codigo = 533;
                break;
            case "ARY MECEDONIA":
                codigo = 807;
                break;
            case "AUSTRALIA":
                codigo = 36;
                break;
            case "AUSTRIA":
                codigo = 40;
                break;
            case "AZERBAIYÁN":
                codigo = 31;
                break;
            case "BAHAMAS":
                codigo = 44;
                break;
            case "BAHRÉIN":
                codigo = 48;
                break;
            case "BANGLADESH":
                codigo = 50;
                break;
            case "BARBADOS":
                codigo = 52;
                break;
            case "BÉLGICA":
                codigo = 56;
                break;
            case "BELICE":
                codigo = 84;
                break;
            case "BENIN":
                codigo = 204;
                break;
            case "BERMUDAS":
                codigo = 60;
                break;
            case "BHUTÁN":
                codigo = 64;
                break;
            case "BIELORRUSIA":
                codigo = 112;
                break;
            case "BOLIVIA":
                codigo = 68;
                break;
            case "BOSNIA Y HERZEGOVINA":
                codigo = 70;
                break;
            case "BOTSUANA":
                codigo = 72;
                break;
            case "BRASIL":
                codigo = 76;
                break;
            case "BRUNÉI":
                codigo = 6;
                break;
            case "BULGARIA":
                codigo = 100;
                break;
            case "BURKINA FASO":
                codigo = 854;
                break;
            case "BURUNDI":
                codigo = 108;
                break;
            case "CABO VERDE":
                codigo = 132;
                break;
            case "CAMBOYA":
                codigo = 116;
                break;
            case "CAMERÚN":
                codigo = 120;
                break;
            case "CANADÁ":
                codigo = 124;
                break;
            case "CHAD":
                codigo = 148;
                break;
            case "CHILE":
                codigo = 152;
                break;
            case "CHINA":
                codigo = 156;
                break;
            case "CHIPRE":
                codigo = 196;
                break;
            case "CIUDAD DEL VATICANO":
                codigo = 336;
                break;
            case "COLOMBIA":
                codigo = 170;
                break;
            case "COMORAS":
                codigo = 174;
                break;
            case "CONGO":
                codigo = 178;
                break;
            case "COREA DEL NORTE":
                codigo = 408;
                break;
            case "COREA DEL SUR":
                codigo = 410;
                break;
            case "COSTA DE MARFIL":
                codigo = 384;
                break;
            case "COSTA RICA":
                codigo = 188;
                break;
            case "CROACIA":
                codigo = 191;
                break;
            case "CUBA":
                codigo = 192;
                break;
            case "DINAMARCA":
                codigo = 208;
                break;
            case "DOMINICA":
                codigo = 212;
                break;
            case "ECUADOR":
                codigo = 218;
                break;
            case "EGIPTO":
                codigo = 818;
                break;
            case "EL SALVADOR":
                codigo = 222;
                break;
            case "EMIRATOS ÁRABES UNIDOS":
                codigo = 784;
                break;
            case "ERITREA":
                codigo = 232;
                break;
            case "ESLOVAQUIA":
                codigo = 703;
                break;
            case "ESLOVENIA":
                codigo = 705;
                break;
            // For example, ESPAÑA gives 724, which the send handler turns into the text "724".
            case "ESPAÑA":
                codigo = 724;
                break;
            case "ESTADOS UNIDOS":
                codigo = 840;
                break;
            case "ESTONIA":
                codigo = 233;
                break;
            case "ETIOPÍA":
                codigo = 231;
                break;
            case "FILIPINAS":
                codigo = 608;
                break;
            case "FINLANDIA":
                codigo = 246;
                break;
            case "FIYI":
                codigo = 242;
                break;
            case "FRANCIA":
                codigo = 250;
                break;
            case "GABÓN":
                codigo = 266;
                break;
            case "GAMBIA":
                codigo = 270;
                break;
            case "GEORGIA":
                codigo = 268;
                break;
            case "GHANA":
                codigo = 288;
                break;
            case "GIBRALTAR":
                codigo = 292;
                break;
            case "GRANADA":
                codigo = 308;
                break;
            case "GRECIA":
                codigo = 300;
                break;
            case "GROENLANDIA":
                codigo = 304;
                break;
            case "GUADALUPE":
                codigo = 312;
                break;
            case "GUAM":
                codigo = 316;
                break;
            case "GUATEMALA":
                codigo = 320;
                break;
            case "GUAYANA FRANCESA":
                codigo = 254;
                break;
            case "GUINEA":
                codigo = 324;
                break;
            case "GUINEA ECUATORIAL":
                codigo = 226;
                break;
            case "GUINEA-BISSAU":
                codigo = 624;
                break;
            case "GUYANA":
                codigo = 328;
                break;
            case "HAITÍ":
                codigo = 332;
                break;
            case "HONDURAS":
                codigo = 340;
                break;
            case "HONG KONG":
                codigo = 344;
                break;
            case "HUNGRÍA":
                codigo = 348;
                break;
            case "INDIA":
                codigo = 356;
                break;
            case "INDONESIA":
                codigo = 360;
                break;
            case "IRÁN":
                codigo = 364;
                break;
            case "IRAQ":
                codigo = 368;
                break;
            case "IRLANDA":
                codigo = 372;
                break;
            case "ISLA BOUVET":
                codigo = 74;
                break;
            case "ISLA DE NAVIDAD":
                codigo = 162;
                break;
            case "ISLA NORFOLK":
                codigo = 574;
                break;
            case "ISLANDIA":
                codigo = 352;
                break;
            case "ISLAS CAIMÁN":
                codigo = 136;
                break;
            case "ISLAS COCOS":
                codigo = 166;
                break;
            case "ISLAS COOK":
                codigo = 184;
                break;
            case "ISLAS FEROE":
                codigo = 234;
                break;
            case "ISLAS GEORGIAS DEL SUR Y SANDWICH DEL SUR":
                codigo = 239;
                break;
            case "ISLAS GRAND":
                codigo = 248;
                break;
            case "ISLAS HEARD Y MCDONALD":
                codigo = 334;
                break;
            case "ISLAS MALDIVAS":
                codigo = 238;
                break;
            case "ISLAS MARIANAS DEL NORTE":
                codigo = 580;
                break;
            case "ISLAS MARSHALL":
                codigo = 584;
                break;
            case "ISLAS PITCAIRN":
                codigo = 612;
                break;
            case "ISLAS SOLOMÓN":
                codigo = 90;
                break;
            case "ISLAS TURCAS Y CAICOS":
                codigo = 796;
                break;
            case "ISLAS ULTRAMARINAS DE ESTADOS UNIDOS":
                codigo = 581;
                break;
            case "ISLAS VÍRGENES BRITÁNICAS":
                codigo = 92;
                break;
            case "ISLAS VÍRGENES DE LOS ESTADOS UNIDOS":
                codigo = 850;
                break;
            case "ISRAEL":
                codigo = 376;
                break;
            case "ITALIA":
                codigo = 380;
                break;
            case "JAMAICA":
                codigo = 388;
                break;
            case "JAPÓN":
                codigo = 392;
                break;
            case "JORDANIA":
                codigo = 400;
                break;
            case "KAZAJSTÁN":
                codigo = 398;
                break;
            case "KENIA":
                codigo = 404;
                break;
            case "KIRGUISTÁN":
                codigo = 417;
                break;
            case "KIRIBATI":
                codigo = 296;
                break;
            case "KUWAIT":
                codigo = 414;
                break;
            case "LAOS":
                codigo = 418;
                break;
            case "LESOTHO":
                codigo = 426;
                break;
            case "LETINA":
                codigo = 428;
                break;
            case "LÍBANO":
                codigo = 422;
                break;
            case "LIBERIA":
                codigo = 430;
                break;
            case "LIBIA":
                codigo = 434;
                break;
            case "LIECHTENSTEIN":
                codigo = 438;
                break;
            case "LITUANIA":
                codigo = 440;
                break;
            case "LUXEMBURGO":
                codigo = 442;
                break;
            case "MADAGASCAR":
                codigo = 450;
                break;
            case "MALASIA":
                codigo = 458;
                break;
            case "MALAWI":
                codigo = 454;
                break;
            case "MALDIVAS":
                codigo = 462;
                break;
            case "MALÍ":
                codigo = 466;
                break;
            case "MALTA":
                codigo = 470;
                break;
            case "MARRUECOS":
                codigo = 504;
                break;
            case "MARTINICA":
                codigo = 474;
                break;
            case "MAURICIO":
                codigo = 480;
                break;
            case "MAURITANIA":
                codigo = 478;
                break;
            case "MAYOTTE":
                codigo = 175;
                break;
            case "MÉXICO":
                codigo = 484;
                break;
            case "MICRONESIA":
                codigo = 583;
                break;
            case "MOLDAVIA":
                codigo = 498;
                break;
            case "MÓNACO":
                codigo = 492;
                break;
            case "MONGOLIA":
                codigo = 496;
                break;
            case "MONTSERRAT":
                codigo = 500;
                break;
            case "MOZAMBIQUE":
                codigo = 508;
                break;
            case "MYANMAR":
                codigo = 104;
                break;
            case "NAMIBIA":
                codigo = 516;
                break;
            case "NAURU":
                codigo = 520;
                break;
            case "NEPAL":
                codigo = 524;
                break;
            case "NÍGER":
                codigo = 562;
                break;
            case "NIGERIA":
                codigo = 566;
                break;
            case "NIUE":
                codigo = 570;
                break;
            case "NORUEGA":
                codigo = 578;
                break;
            case "NUEVA CALEDONIA":
                codigo = 540;
                break;
            case "NUEVA ZELANDA":
                codigo = 554;
                break;
            case "OMÁN":
                codigo = 512;
                break;
            case "PÁISES BAJOS":
                codigo = 528;
                break;
            case "PAKISTÁN":
                codigo = 586;
                break;
            case "PALAU":
                codigo = 585;
                break;
            case "PALESTINA":
                codigo = 275;
                break;
            case "PANAMÁ":
                codigo = 591;
                break;
            case "PAPÚA NUEVA GUINEA":
                codigo = 598;
                break;
            case "PARAGUAY":
                codigo = 600;
                break;
            case "PERÚ":
                codigo = 604;
                break;
            case "POLINESIA FRANCESA":
                codigo = 258;
                break;
            case "POLONIA":
                codigo = 616;
                break;
            case "PORTUGAL":
                codigo = 620;
                break;
            case "PUERTO RICO":
                codigo = 630;
                break;
            case "QATAR":
                codigo = 634;
                break;
            case "REINO UNIDO":
                codigo = 826;
                break;
            case "REPÚBLICA CENTROAFRICANA":
                codigo = 140;
                break;
            case "REPÚBLICA CHECA":
                codigo = 203;
                break;
            case "REPÚBLICA DEMOCRÁTICA DEL CONGO":
                codigo = 180;
                break;
            case "REPÚBLICA DOMINICANA":
                codigo = 214;
                break;
            case "REUNIÓN":
                codigo = 638;
                break;
            case "RUANDA":
                codigo = 646;
                break;
            case "RUMANÍA":
                codigo = 642;
                break;
            case "RUSIA":
                codigo = 643;
                break;
            case "SHARA OCCIDENTAL":
                codigo = 732;
                break;
            case "SAMOA":
                codigo = 882;
                break;
            case "SAMOA AMERICANA":
                codigo = 16;
                break;
            case "SAN CRISTÓBAL Y NEVIS":
                codigo = 659;
                break;
            case "SAN MARINO":
                codigo = 674;
                break;
            case "SAN PEDRO Y MIQUELÓN":
                codigo = 666;
                break;
            case "SAN VICENTE Y LAS GRANADINAS":
                codigo = 670;
                break;
            case "SANTA HELENA":
                codigo = 654;
                break;
            case "SANTA LUCÍA":
                codigo = 662;
                break;
            case "SANTO TOMÉ Y PRÍNCIPE":
                codigo = 678;
                break;
            case "SENEGAL":
                codigo = 686;
                break;
            case "SERBIA Y MONTENEGRO":
                codigo = 891;
                break;
            case "SEYCHELLES":
                codigo = 690;
                break;
            case "SIERRA LEONA":
                codigo = 694;
                break;
            case "SINGAPUR":
                codigo = 702;
                break;
            case "SIRIA":
                codigo = 760;
                break;
            case "SOMALIA":
                codigo = 706;
                break;
            case "SRI LANKA":
                codigo = 144;
                break;
            case "SUAZILANDIA":
                codigo = 748;
                break;
            case "SUDÁFRICA":
                codigo = 710;
                break;
            case "SUDÁN":
                codigo = 736;
                break;
            case "SUECIA":
                codigo = 752;
                break;
            case "SUIZA":
                codigo = 756;
                break;
            case "SURINAM":
                codigo = 740;
                break;
            case "SVALBARD Y JAN MAYEN":
                codigo = 744;
                break;
            case "TAILANDIA":
                codigo = 764;
                break;
            case "TAIWÁN":
                codigo = 158;
                break;
            case "TANZANIA":
                codigo = 834;
                break;
            case "TAYIKISTÁN":
                codigo = 762;
                break;
            case "TERRITORIO BRITÁNICO DEL OCÉANO ÍNDICO":
                codigo = 86;
                break;
            case "TERRITORIO AUSTRALES FRANCESES":
                codigo = 260;
                break;
            case "TIMOR ORIENTAL":
                codigo = 626;
                break;
            case "TOGO":
                codigo = 768;
                break;
            case "TOKELAU":
                codigo = 772;
                break;
            case "TONGA":
                codigo = 776;
                break;
            case "TRINIDAD":
                codigo = 780;
                break;
            case "TÚNEZ":
                codigo = 788;
                break;
            case "TURKEMENISTÁN":
                codigo = 795;
                break;
            case "TURQUÍA":
                codigo = 792;
                break;
            case "TUVALU":
                codigo = 798;
                break;
            case "UCRANIA":
                codigo = 804;
                break;
            case "UGANDA":
                codigo = 800;
                break;
            case "URUGAY":
                codigo = 858;
                break;
            case "UZBEKISTÁN":
                codigo = 860;
                break;
            case "VANAUTU":
                codigo = 548;
                break;
            case "VENEZUELA":
                codigo = 862;
                break;
            case "VIETNAM":
                codigo = 704;
                break;
            case "WALLIS Y FUTUMA":
                codigo = 876;
                break;
            case "YEMEN":
                codigo = 867;
                break;
            case "YIBUTI":
                codigo = 262;
                break;
            case "ZAMBIA":
                codigo = 894;
                break;
            case "ZIMBAGUE":
                codigo = 716;
                break;
        }

        // Returns the matched code, or 0 when nothing matched.
        return codigo;
    }
    /**
     * Reverse lookup of getCodPais: turns a code received from the server into the display name
     * the spinner scan looks for. Cases are listed in ascending numeric order. An unknown code
     * returns an empty string.
     */
    private String getPais(int codigoPais) {
        // Empty default, so an unknown code yields a string that matches no spinner item.
        String pais = "";

        // Integer switch; each case assigns one name and breaks.
        switch(codigoPais) {
            case 4:
                pais = "AFGANISTÁN";
                break;
            case 6:
                pais = "BRUNÉI";
                break;
            case 8:
                pais = "ALBANIA";
                break;
            case 10:
                pais = "ANTÁRTIDA";
                break;
            case 12:
                pais = "ARGELIA";
                break;
            case 16:
                pais = "SAMOA AMERICANA";
                break;
            case 20:
                pais = "ANDORRA";
                break;
            case 24:
                pais = "ANGOLA";
                break;
            case 28:
                pais = "ANTIGUA Y BARBUDA";
                break;
            case 31:
                pais = "AZERBAIYÁN";
                break;
            case 32:
                pais = "ARGENTINA";
                break;
            case 36:
                pais = "AUSTRALIA";
                break;
            case 40:
                pais = "AUSTRIA";
                break;
            case 44:
                pais = "BAHAMAS";
                break;
            case 48:
                pais = "BAHRÉIN";
                break;
            case 50:
                pais = "BANGLADESH";
                break;
            case 51:
                pais = "ARMENIA";
                break;
            case 52:
                pais = "BARBADOS";
                break;
            case 56:
                pais = "BÉLGICA";
                break;
            case 60:
                pais = "BERMUDAS";
                break;
            case 64:
                pais = "BHUTÁN";
                break;
            case 68:
                pais = "BOLIVIA";
                break;
            case 70:
                pais = "BOSNIA Y HERZEGOVINA";
                break;
            case 72:
                pais = "BOTSUANA";
                break;
            case 74:
                pais = "ISLA BOUVET";
                break;
            case 76:
                pais = "BRASIL";
                break;
            case 84:
                pais = "BELICE";
                break;
            case 86:
                pais = "TERRITORIO BRITÁNICO DEL OCÉANO ÍNDICO";
                break;
            case 90:
                pais = "ISLAS SOLOMÓN";
                break;
            case 92:
                pais = "ISLAS VÍRGENES BRITÁNICAS";
                break;
            case 100:
                pais = "BULGARIA";
                break;
            case 104:
                pais = "MYANMAR";
                break;
            case 108:
                pais = "BURUNDI";
                break;
            case 112:
                pais = "BIELORRUSIA";
                break;
            case 116:
                pais = "CAMBOYA";
                break;
            case 120:
                pais = "CAMERÚN";
                break;
            case 124:
                pais = "CANADÁ";
                break;
            case 132:
                pais = "CABO VERDE";
                break;
            case 136:
                pais = "ISLAS CAIMÁN";
                break;
            case 140:
                pais = "REPÚBLICA CENTROAFRICANA";
                break;
            case 144:
                pais = "SRI LANKA";
                break;
            case 148:
                pais = "CHAD";
                break;
            case 152:
                pais = "CHILE";
                break;
            case 156:
                pais = "CHINA";
                break;
            case 158:
                pais = "TAIWÁN";
                break;
            case 162:
                pais = "ISLA DE NAVIDAD";
                break;
            case 166:
                pais = "ISLAS COCOS";
                break;
            case 170:
                pais = "COLOMBIA";
                break;
            case 174:
                pais = "COMORAS";
                break;
            case 175:
                pais = "MAYOTTE";
                break;
            case 178:
                pais = "CONGO";
                break;
            case 180:
                pais = "REPÚBLICA DEMOCRÁTICA DEL CONGO";
                break;
            case 184:
                pais = "ISLAS COOK";
                break;
            case 188:
                pais = "COSTA RICA";
                break;
            case 191:
                pais = "CROACIA";
                break;
            case 192:
                pais = "CUBA";
                break;
            case 196:
                pais = "CHIPRE";
                break;
            case 203:
                pais = "REPÚBLICA CHECA";
                break;
            case 204:
                pais = "BENIN";
                break;
            case 208:
                pais = "DINAMARCA";
                break;
            case 212:
                pais = "DOMINICA";
                break;
            case 214:
                pais = "REPÚBLICA DOMINICANA";
                break;
            case 218:
                pais = "ECUADOR";
                break;
            case 222:
                pais = "EL SALVADOR";
                break;
            case 226:
                pais = "GUINEA ECUATORIAL";
                break;
            case 231:
                pais = "ETIOPÍA";
                break;
            case 232:
                pais = "ERITREA";
                break;
            case 233:
                pais = "ESTONIA";
                break;
            case 234:
                pais = "ISLAS FEROE";
                break;
            case 238:
                pais = "ISLAS MALDIVAS";
                break;
            case 239:
                pais = "ISLAS GEORGIAS DEL SUR Y SANDWICH DEL SUR";
                break;
            case 242:
                pais = "FIYI";
                break;
            case 246:
                pais = "FINLANDIA";
                break;
            case 248:
                pais = "ISLAS GRAND";
                break;
            case 250:
                pais = "FRANCIA";
                break;
            case 254:
                pais = "GUAYANA FRANCESA";
                break;
            case 258:
                pais = "POLINESIA FRANCESA";
                break;
            case 260:
                pais = "TERRITORIO AUSTRALES FRANCESES";
                break;
            case 262:
                pais = "YIBUTI";
                break;
            case 266:
                pais = "GABÓN";
                break;
            case 268:
                pais = "GEORGIA";
                break;
            case 270:
                pais = "GAMBIA";
                break;
            case 275:
                pais = "PALESTINA";
                break;
            case 276:
                pais = "ALEMANIA";
                break;
            case 288:
                pais = "GHANA";
                break;
            case 292:
                pais = "GIBRALTAR";
                break;
            case 296:
                pais = "KIRIBATI";
                break;
            case 300:
                pais = "GRECIA";
                break;
            case 304:
                pais = "GROENLANDIA";
                break;
            case 308:
                pais = "GRANADA";
                break;
            case 312:
                pais = "GUADALUPE";
                break;
            case 316:
                pais = "GUAM";
                break;
            case 320:
                pais = "GUATEMALA";
                break;
            case 324:
                pais = "GUINEA";
                break;
            case 328:
                pais = "GUYANA";
                break;
            case 332:
                pais = "HAITÍ";
                break;
            case 334:
                pais = "ISLAS HEARD Y MCDONALD";
                break;
            case 336:
                pais = "CIUDAD DEL VATICANO";
                break;
            case 340:
                pais = "HONDURAS";
                break;
            case 344:
                pais = "HONG KONG";
                break;
            case 348:
                pais = "HUNGRÍA";
                break;
            case 352:
                pais = "ISLANDIA";
                break;
            case 356:
                pais = "INDIA";
                break;
            case 360:
                pais = "INDONESIA";
                break;
            case 364:
                pais = "IRÁN";
                break;
            case 368:
                pais = "IRAQ";
                break;
            case 372:
                pais = "IRLANDA";
                break;
            case 376:
                pais = "ISRAEL";
                break;
            case 380:
                pais = "ITALIA";
                break;
            case 384:
                pais = "COSTA DE MARFIL";
                break;
            case 388:
                pais = "JAMAICA";
                break;
            case 392:
                pais = "JAPÓN";
                break;
            case 398:
                pais = "KAZAJSTÁN";
                break;
            case 400:
                pais = "JORDANIA";
                break;
            case 404:
                pais = "KENIA";
                break;
            case 408:
                pais = "COREA DEL NORTE";
                break;
            case 410:
                pais = "COREA DEL SUR";
                break;
            case 414:
                pais = "KUWAIT";
                break;
            case 417:
                pais = "KIRGUISTÁN";
                break;
            case 418:
                pais = "LAOS";
                break;
            case 422:
                pais = "LÍBANO";
                break;
            case 426:
                pais = "LESOTHO";
                break;
            case 428:
                pais = "LETINA";
                break;
            case 430:
                pais = "LIBERIA";
                break;
            case 434:
                pais = "LIBIA";
                break;
            case 438:
                pais = "LIECHTENSTEIN";
                break;
            case 440:
                pais = "LITUANIA";
                break;
            case 442:
                pais = "LUXEMBURGO";
                break;
            case 450:
                pais = "MADAGASCAR";
                break;
            case 454:
                pais = "MALAWI";
                break;
            case 458:
                pais = "MALASIA";
                break;
            case 462:
                pais = "MALDIVAS";
                break;
            case 466:
                pais = "MALÍ";
                break;
            case 470:
                pais = "MALTA";
                break;
            case 474:
                pais = "MARTINICA";
                break;
            case 478:
                pais = "MAURITANIA";
                break;
            case 480:
                pais = "MAURICIO";
                break;
            case 484:
                pais = "MÉXICO";
                break;
            case 492:
                pais = "MÓNACO";
                break;
            case 496:
                pais = "MONGOLIA";
                break;
            case 498:
                pais = "MOLDAVIA";
                break;
            case 500:
                pais = "MONTSERRAT";
                break;
            case 504:
                pais = "MARRUECOS";
                break;
            case 508:
                pais = "MOZAMBIQUE";
                break;
            case 512:
                pais = "OMÁN";
                break;
            case 516:
                pais = "NAMIBIA";
                break;
            case 520:
                pais = "NAURU";
                break;
            case 524:
                pais = "NEPAL";
                break;
            case 528:
                pais = "PÁISES BAJOS";
                break;
            case 530:
                pais = "ANTILLAS HOLANDESAS";
                break;
            case 533:
                pais = "ARUBA";
                break;
            case 540:
                pais = "NUEVA CALEDONIA";
                break;
            case 548:
                pais = "VANAUTU";
                break;
            case 554:
                pais = "NUEVA ZELANDA";
                break;
            case 562:
                pais = "NÍGER";
                break;
            case 566:
                pais = "NIGERIA";
                break;
            case 570:
                pais = "NIUE";
                break;
            case 574:
                pais = "ISLA NORFOLK";
                break;
            case 578:
                pais = "NORUEGA";
                break;
            case 580:
                pais = "ISLAS MARIANAS DEL NORTE";
                break;
            case 581:
                pais = "ISLAS ULTRAMARINAS DE ESTADOS UNIDOS";
                break;
            case 583:
                pais = "MICRONESIA";
                break;
            case 584:
                pais = "ISLAS MARSHALL";
                break;
            case 585:
                pais = "PALAU";
                break;
            case 586:
                pais = "PAKISTÁN";
                break;
            case 591:
                pais = "PANAMÁ";
                break;
            case 598:
                pais = "PAPÚA NUEVA GUINEA";
                break;
            case 600:
                pais = "PARAGUAY";
                break;
            case 604:
                pais = "PERÚ";
                break;
            case 608:
                pais = "FILIPINAS";
                break;
            case 612:
                pais = "ISLAS PITCAIRN";
                break;
            case 616:
                pais = "POLONIA";
                break;
            case 620:
                pais = "PORTUGAL";
                break;
            case 624:
                pais = "GUINEA-BISSAU";
                break;
            case 626:
                pais = "TIMOR ORIENTAL";
                break;
            case 630:
                pais = "PUERTO RICO";
                break;
            case 634:
                pais = "QATAR";
                break;
            case 638:
                pais = "REUNIÓN";
                break;
            case 642:
                pais = "RUMANÍA";
                break;
            case 643:
                pais = "RUSIA";
                break;
            case 646:
                pais = "RUANDA";
                break;
            case 654:
                pais = "SANTA HELENA";
                break;
            case 659:
                pais = "SAN CRISTÓBAL Y NEVIS";
                break;
            case 660:
                pais = "ANGUILLA";
                break;
            case 662:
                pais = "SANTA LUCÍA";
                break;
            case 666:
                pais = "SAN PEDRO Y MIQUELÓN";
                break;
            case 670:
                pais = "SAN VICENTE Y LAS GRANADINAS";
                break;
            case 674:
                pais = "SAN MARINO";
                break;
            case 678:
                pais = "SANTO TOMÉ Y PRÍNCIPE";
                break;
            case 682:
                pais = "ARABIA SAUDÍ";
                break;
            case 686:
                pais = "SENEGAL";
                break;
            case 690:
                pais = "SEYCHELLES";
                break;
            case 694:
                pais = "SIERRA LEONA";
                break;
            case 702:
                pais = "SINGAPUR";
                break;
            case 703:
                pais = "ESLOVAQUIA";
                break;
            case 704:
                pais = "VIETNAM";
                break;
            case 705:
                pais = "ESLOVENIA";
                break;
            case 706:
                pais = "SOMALIA";
                break;
            case 710:
                pais = "SUDÁFRICA";
                break;
            case 716:
                pais = "ZIMBAGUE";
                break;
            // 724 gives ESPAÑA, the same pair used by getCodPais, so load and send agree for this
            // entry.
            case 724:
                pais = "ESPAÑA";
                break;
            case 732:
                pais = "SHARA OCCIDENTAL";
                break;
            case 736:
                pais = "SUDÁN";
                break;
            case 740:
                pais = "SURINAM";
                break;
            case 744:
                pais = "SVALBARD Y JAN MAYEN";
                break;
            case 748:
                pais = "SUAZILANDIA";
                break;
            case 752:
                pais = "SUECIA";
                break;
            case 756:
                pais = "SUIZA";
                break;
            case 760:
                pais = "SIRIA";
                break;
            case 762:
                pais = "TAYIKISTÁN";
                break;
            case 764:
                pais = "TAILANDIA";
                break;
            case 768:
                pais = "TOGO";
                break;
            case 772:
                pais = "TOKELAU";
                break;
            case 776:
                pais = "TONGA";
                break;
            case 780:
                pais = "TRINIDAD";
                break;
            case 784:
                pais = "EMIRATOS ÁRABES UNIDOS";
                break;
            case 788:
                pais = "TÚNEZ";
                break;
            case 792:
                pais = "TURQUÍA";
                break;
            case 795:
                pais = "TURKEMENISTÁN";
                break;
            case 796:
                pais = "ISLAS TURCAS Y CAICOS";
                break;
            case 798:
                pais = "TUVALU";
                break;
            case 800:
                pais = "UGANDA";
                break;
            case 804:
                pais = "UCRANIA";
                break;
            case 807:
                pais = "ARY MECEDONIA";
                break;
            case 818:
                pais = "EGIPTO";
                break;
            case 826:
                pais = "REINO UNIDO";
                break;
            case 834:
                pais = "TANZANIA";
                break;
            case 840:
                pais = "ESTADOS UNIDOS";
                break;
            case 850:
                pais = "ISLAS VÍRGENES DE LOS ESTADOS UNIDOS";
                break;
            case 854:
                pais = "BURKINA FASO";
                break;
            case 858:
                pais = "URUGAY";
                break;
            case 860:
                pais = "UZBEKISTÁN";
                break;
            case 862:
                pais = "VENEZUELA";
                break;
            case 867:
                pais = "YEMEN";
                break;
            case 876:
                pais = "WALLIS Y FUTUMA";
                break;
            case 882:
                pais = "SAMOA";
                break;
            case 891:
                pais = "SERBIA Y MONTENEGRO";
                break;
            case 894:
                pais = "ZAMBIA";
                break;
        }

        // Returns the name, or the empty default for an unlisted code.
        return pais;
    }

    /**
     * Turns a province display name into its integer code for sending. The match is exact, as a
     * String switch uses equals, and a null argument throws NullPointerException. Unknown names
     * give 0, a value that getProvincia has no case for.
     */
    private int getCodProvincia(String provincia) {
        // Default for names without a case label.
        int codigo = 0;
        // Case labels follow the list's alphabetical order rather than code order, so codes appear
        // out of sequence here.
        switch(provincia) {
            case "ALAVA":
                codigo = 1;
                break;
            case "ALBACETE":
                codigo = 2;
                break;
            case "ALICANTE":
                codigo = 3;
                break;
            case "ALMERIA":
                codigo = 4;
                break;
            // ASTURIAS gives 33, matching getProvincia's case 33.
            case "ASTURIAS":
                codigo = 33;
                break;
            case "AVILA":
                codigo = 5;
                break;
            case "BADAJOZ":
                codigo = 6;
                break;
            case "BARCELONA":
                codigo = 8;
                break;
            case "BURGOS":
                codigo = 9;
                break;
            case "CACERES":
                codigo = 10;
                break;
            case "CADIZ":
                codigo = 11;
                break;
            case "CANTABRIA":
                codigo = 39;
                break;
            case "CASTELLON DE LA PLANA":
                codigo = 12;
                break;
            // CEUTA gives 51 and MELILLA below gives 52, the two highest codes handled.
            case "CEUTA":
                codigo = 51;
                break;
            case "CIUDAD REAL":
                codigo = 13;
                break;
            case "CORDOBA":
                codigo = 14;
                break;
            case "CUENCA":
                codigo = 16;
                break;
            case "GERONA":
                codigo = 17;
                break;
            case "GIPUZCOA":
                codigo = 20;
                break;
            case "GRANADA":
                codigo = 18;
                break;
            case "GUADALAJARA":
                codigo = 19;
                break;
            case "HUELVA":
                codigo = 21;
                break;
            case "HUESCA":
                codigo = 22;
                break;
            case "ISLAS BALEARES":
                codigo = 7;
                break;
            case "JAEN":
                codigo = 23;
                break;
            case "LA CORUÑA":
                codigo = 15;
                break;
            case "LA RIOJA":
                codigo = 26;
                break;
            case "LAS PALMAS":
                codigo = 35;
                break;
            case "LEON":
                codigo = 24;
                break;
            case "LERIDA":
                codigo = 25;
                break;
            case "LUGO":
                codigo = 27;
                break;
            case "MADRID":
                codigo = 28;
                break;
            case "MALAGA":
                codigo = 29;
                break;
            case "MELILLA":
                codigo = 52;
                break;
            case "MURCIA":
                codigo = 30;
                break;
            case "NAVARRA":
                codigo = 31;
                break;
            case "ORENSE":
                codigo = 32;
                break;
            case "PALENCIA":
                codigo = 34;
                break;
            case "PONTEVEDRA":
                codigo = 36;
                break;
            case "SALAMANCA":
                codigo = 37;
                break;
            case "SEGOVIA":
                codigo = 40;
                break;
            case "SEVILLA":
                codigo = 41;
                break;
            case "SORIA":
                codigo = 42;
                break;
            case "STA. CRUZ DE TENERIFE":
                codigo = 38;
                break;
            case "TARRAGONA":
                codigo = 43;
                break;
            case "TERUEL":
                codigo = 44;
                break;
            case "TOLEDO":
                codigo = 45;
                break;
            case "VALENCIA":
                codigo = 46;
                break;
            case "VALLADOLID":
                codigo = 47;
                break;
            case "VIZCAYA":
                codigo = 48;
                break;
            case "ZAMORA":
                codigo = 49;
                break;
            case "ZARAGOZA":
                codigo = 50;
                break;
        }

        // Returns the matched code, or 0.
        return codigo;
    }
    /**
     * Turns a received province code into its display name. The cases cover 1 to 52 in ascending
     * order, and any other value gives an empty string, which leaves the spinner on position 0
     * during the load scan.
     */
    private String getProvincia(int codigoProvincia) {
        // Empty default for codes outside the handled range.
        String provincia = "";

        // Integer switch; each case assigns one name and breaks.
        switch(codigoProvincia) {
            case 1:
                provincia = "ALAVA";
                break;
            case 2:
                provincia = "ALBACETE";
                break;
            case 3:
                provincia = "ALICANTE";
                break;
            case 4:
                provincia = "ALMERIA";
                break;
            case 5:
                provincia = "AVILA";
                break;
            case 6:
                provincia = "BADAJOZ";
                break;
            case 7:
                provincia = "ISLAS BALEARES";
                break;
            case 8:
                provincia = "BARCELONA";
                break;
            case 9:
                provincia = "BURGOS";
                break;
            case 10:
                provincia = "CACERES";
                break;
            case 11:
                provincia = "CADIZ";
                break;
            case 12:
                provincia = "CASTELLON DE LA PLANA";
                break;
            case 13:
                provincia = "CIUDAD REAL";
                break;
            case 14:
                provincia = "CORDOBA";
                break;
            case 15:
                provincia = "LA CORUÑA";
                break;
            case 16:
                provincia = "CUENCA";
                break;
            case 17:
                provincia = "GERONA";
                break;
            case 18:
                provincia = "GRANADA";
                break;
            case 19:
                provincia = "GUADALAJARA";
                break;
            case 20:
                provincia = "GIPUZCOA";
                break;
            case 21:
                provincia = "HUELVA";
                break;
            case 22:
                provincia = "HUESCA";
                break;
            case 23:
                provincia = "JAEN";
                break;
            case 24:
                provincia = "LEON";
                break;
            case 25:
                provincia = "LERIDA";
                break;
            case 26:
                provincia = "LA RIOJA";
                break;
            case 27:
                provincia = "LUGO";
                break;
            case 28:
                provincia = "MADRID";
                break;
            case 29:
                provincia = "MALAGA";
                break;
            case 30:
                provincia = "MURCIA";
                break;
            case 31:
                provincia = "NAVARRA";
                break;
            case 32:
                provincia = "ORENSE";
                break;
            case 33:
                provincia = "ASTURIAS";
                break;
            case 34:
                provincia = "PALENCIA";
                break;
            case 35:
                provincia = "LAS PALMAS";
                break;
            case 36:
                provincia = "PONTEVEDRA";
                break;
            case 37:
                provincia = "SALAMANCA";
                break;
            case 38:
                provincia = "STA. CRUZ DE TENERIFE";
                break;
            case 39:
                provincia = "CANTABRIA";
                break;
            case 40:
                provincia = "SEGOVIA";
                break;
            case 41:
                provincia = "SEVILLA";
                break;
            case 42:
                provincia = "SORIA";
                break;
            case 43:
                provincia = "TARRAGONA";
                break;
            case 44:
                provincia = "TERUEL";
                break;
            case 45:
                provincia = "TOLEDO";
                break;
            case 46:
                provincia = "VALENCIA";
                break;
            case 47:
                provincia = "VALLADOLID";
                break;
            case 48:
                provincia = "VIZCAYA";
                break;
            case 49:
                provincia = "ZAMORA";
                break;
            case 50:
                provincia = "ZARAGOZA";
                break;
            // 51 gives CEUTA, matching the code that getCodProvincia assigns to that name.
            case 51:
                provincia = "CEUTA";
                break;
            case 52:
                provincia = "MELILLA";
                break;
        }
        // Returns the name, or the empty default.
        return provincia;
    }
}
