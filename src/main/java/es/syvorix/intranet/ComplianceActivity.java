/*
 * Builds a 13-question multiple-choice quiz held in five parallel string arrays and a counter that
 * the Next button advances through them. Index n of preguntas pairs with index n of each
 * respuestas array. onCreate fills the arrays, shows question 0, and wires the button so each
 * click shows the question at numeroPregunta and then increments it. The button is relabelled on
 * the last question, and the click after that closes the screen. Before returning, onCreate hides
 * the question text, the four options and the button, and shows a dialog whose only button closes
 * the activity, so what the user sees is that message.
 */
package es.syvorix.intranet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

public class ComplianceActivity extends AppCompatActivity {

    TextView preguntaTextView;
    /**
     * Parallel arrays sized 13 in onCreate. Every lookup uses the same index in all five, so
     * adding a question means setting one slot in each.
     */
    String[] preguntas, respuestasA, respuestasB, respuestasC, respuestasD;
    /**
     * Index of the next question the button will display. It starts at 0 as an int field default,
     * becomes 1 after onCreate shows question 0, and reaches 13 once the last one has been shown.
     */
    int numeroPregunta;
    RadioButton respuestaRadioButton1,respuestaRadioButton2,respuestaRadioButton3,respuestaRadioButton4;
    Button siguienteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compliance);

        // The 13 here sets preguntas.length, which both end-of-quiz checks read. Changing the
        // count means changing all five sizes and filling every new slot in each array.
        preguntas = new String[13];
        respuestasA = new String[13];
        respuestasB = new String[13];
        respuestasC = new String[13];
        respuestasD = new String[13];

        preguntas[0] = "¿Desde cuándo las personas jurídicas pueden ser responsables penalmente?";
        respuestasA[0] = "Enero 2013";
        respuestasB[0] = "Diciembre 2010";
        respuestasC[0] = "Julio 2015";
        respuestasD[0] = "Desde siempre";
        preguntas[1] = "¿Las personas jurídicas pueden ser responsables de todos los delitos del Código Penal?";
        respuestasA[1] = "Sí, de todos";
        respuestasB[1] = "No, solo de los delitos económicos";
        respuestasC[1] = "No, solo de los delitos que así lo establezca expresamente el Código Penal";
        respuestasD[1] = "No, solo de los delitos que se puedan cometer por imprudencia";
        preguntas[2] = "¿Cuál es el requisito indispensable para que una persona jurídica pueda ser responsable penalmente?";
        respuestasA[2] = "Que una persona física cometa un delito en el seno de la empresa y en beneficio de la entidad";
        respuestasB[2] = "Que una persona física cometa un delito fuera de la empresa y en su beneficio propio individual";
        respuestasC[2] = "Que el delito sea cometido dentro de la empresa";
        respuestasD[2] = "Que el delito sea cometido por un directivo";
        preguntas[3] = "Qué penas no pueden ser aplicables a la persona jurídica";
        respuestasA[3] = "Prisión e inhabilitación especial para cargo público";
        respuestasB[3] = "Multa proporcional o por cuotas e intervención judicial";
        respuestasC[3] = "Suspensión de la actividad comercial por un periodo de tiempo";
        respuestasD[3] = "Inhabilitación para obtener subvenciones y ayudas públicas, contratar con el sector público y para gozar de incentivos fiscales";
        preguntas[4] = "¿A quién se le deberá confiar la supervisión del modelo y su cumplimiento?";
        respuestasA[4] = "A algún departamento de la persona jurídica";
        respuestasB[4] = "A un órgano de la persona jurídica con poderes autónomos de iniciativa y de control";
        respuestasC[4] = " A un órgano de la persona jurídica totalmente dependiente del Consejo de Administración, sin ningún tipo de autonomía e independencia";
        respuestasD[4] = "A una empresa externa";
        preguntas[5] = "¿Cuál es el primer paso que deberá llevarse a cabo para implantar un modelo de prevención efectivo e individualizado?";
        respuestasA[5] = "Realizar una revisión periódica del modelo";
        respuestasB[5] = "Identificar las actividades en cuyo ámbito puedan ser cometidos los delitos que deban ser prevenidos";
        respuestasC[5] = "Realizar un informe de recomendaciones";
        respuestasD[5] = "Establecer un sistema disciplinario";
        preguntas[6] = "¿Cuáles son los delitos considerados de riesgo medio para Nortia?";
        respuestasA[6] = "Cohecho, tráfico de influencias y delitos contra el medio ambiente";
        respuestasB[6] = "Delitos contra la intimidad y allanamiento informático, daños informáticos, descubrimiento y revelación de secretos de empresa y delitos contra la Seguridad Social";
        respuestasC[6] = "Blanqueo de capitales y estafas propias e impropias";
        respuestasD[6] = "Delitos contra la Hacienda Pública y fraude a la Seguridad Social";
        preguntas[7] = "¿Está permitido en la empresa dar o aceptar regalos, invitar o ser invitados a comidas/cenas de trabajo, actos promocionales, ponencias, etc. a/por funcionarios públicos?";
        respuestasA[7] = "No, en ningún caso";
        respuestasB[7] = "Sí, siempre que se encuentre dentro de los límites establecidos por cada empresa";
        respuestasC[7] = "Sí, siempre que se encuentre dentro de los límites establecidos por cada empresa del Grupo y no se lleve a cabo con el fin de obtener de la otra persona una ventaja indebida";
        respuestasD[7] = "Sí, en todo caso";
        preguntas[8] = "Un competidor nos ha solicitado si podíamos presentar una oferta más alta que la suya en una licitación, pues cree que solo se va a presentar él y se va a declarar desierto el concurso, ¿es lícito realizar la oferta?";
        respuestasA[8] = "No, presentar la oferta sería realizar una licitación encubierta y, por lo tanto, es ilegal";
        respuestasB[8] = "Sí, es totalmente lícito, cada uno es libre de presentarse a la licitación que quiera";
        respuestasC[8] = "Sí, solo para el caso de que evitar que se declare desierto el concurso";
        respuestasD[8] = "Ninguna de las anteriores";
        preguntas[9] = "¿Cuál es la norma general respecto al tiempo que deben conservarse los documentos contables, laborales, medioambientales y fiscales?";
        respuestasA[9] = "6 años";
        respuestasB[9] = "3 años";
        respuestasC[9] = "10 años";
        respuestasD[9] = "20 años";
        preguntas[10] = "¿De qué forma se puede supervisar la actuación de un determinado trabajador por medio de los recursos TIC?";
        respuestasA[10] = "Los recursos TIC puestos a disposición del trabajador no pueden ser examinados puesto que se trata de un ataque a su derecho a la intimidad";
        respuestasB[10] = "El Grupo dispone de los mecanismos necesarios para monitorizar la utilización de los recursos TIC, que se utilizarán para controles periódicos, así como en caso de que existan indicios de infracción disciplinaria, ilícito penal o acoso";
        respuestasC[10] = "El Grupo dispone de mecanismos de monitorización, pero únicamente podrán ser utilizados si existen indicios razonables de ilícito penal";
        respuestasD[10] = "Ninguna de las anteriores";
        preguntas[11] = "¿Existe la obligación de informar de posibles riesgos o incumplimientos al Compliance Officer en Nortia?";
        respuestasA[11] = "Sí, a través del canal de denuncias";
        respuestasB[11] = "No, no se trata de una obligación";
        respuestasC[11] = "Sí, a través del canal de sugerencias";
        respuestasD[11] = "Ninguna de las anteriores";
        preguntas[12] = "¿Cuál de las siguientes funciones no es propia del Compliance Officer?";
        respuestasA[12] = "Participar en la elaboración de los modelos de organización y gestión de riesgos";
        respuestasB[12] = "Asegurar el buen funcionamiento del modelo de prevención de delitos";
        respuestasC[12] = "Establecer sistemas propios de auditoría, vigilancia y control";
        respuestasD[12] = "Aprobar las cuentas anuales";



        preguntaTextView = findViewById(R.id.preguntaTextView);
        respuestaRadioButton1 = findViewById(R.id.radioButton1);
        respuestaRadioButton2 = findViewById(R.id.radioButton2);
        respuestaRadioButton3 = findViewById(R.id.radioButton3);
        respuestaRadioButton4 = findViewById(R.id.radioButton4);



        // numeroPregunta is still 0 here, so the label reads "1. " and the four radio buttons get
        // question 0's options. The assignment below then points the counter at question 1 for the
        // first click.
        preguntaTextView.setText((numeroPregunta+1)+". "+preguntas[0]);
        respuestaRadioButton1.setText(respuestasA[0]);
        respuestaRadioButton2.setText(respuestasB[0]);
        respuestaRadioButton3.setText(respuestasC[0]);
        respuestaRadioButton4.setText(respuestasD[0]);
        numeroPregunta=1;


        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Compliance");
        actionBar.setSubtitle("Intranet");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);


        siguienteButton = findViewById(R.id.siguienteButton);
        // Trace with 13 questions: a click with the counter at 11 shows question 11 as "12." and
        // moves the counter to 12. At 12 the penultimate check (13 <= 13) renames the button,
        // question 12 shows as "13." and the counter becomes 13. The next click meets the last
        // check (13 <= 13) and finishes.
        siguienteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.println(Log.ERROR, "ComplianceActivity","Pregunta número: "+numeroPregunta);
                // True once the counter has passed the last index, meaning every question has
                // already been shown. finish closes the screen without displaying anything more.
                if(esUltimaPregunta()){
                    Log.println(Log.ERROR, "ComplianceActivity","Es la última pregunta");
                    finish();
                }
                else {
                    // Checked before the increment, so it fires while the final question is being
                    // put on screen. The button then reads Enviar for the click that will close
                    // the screen.
                    if(esPenultimaPregunta()){
                        siguienteButton.setText("Enviar");
                    }
                    preguntaTextView.setText((numeroPregunta + 1) + ". " + preguntas[numeroPregunta]);
                    respuestaRadioButton1.setText(respuestasA[numeroPregunta]);
                    respuestaRadioButton2.setText(respuestasB[numeroPregunta]);
                    respuestaRadioButton3.setText(respuestasC[numeroPregunta]);
                    respuestaRadioButton4.setText(respuestasD[numeroPregunta]);
                    // Incremented after display so the counter always names the next question to
                    // show, which is what both checks compare against the array length.
                    numeroPregunta++;
                }
            }
        });

        // Se oculta el cuestionario y solo se muestra un mensaje que cierra la pantalla
        preguntaTextView.setVisibility(View.GONE);
        respuestaRadioButton1.setVisibility(View.GONE);
        respuestaRadioButton2.setVisibility(View.GONE);
        respuestaRadioButton3.setVisibility(View.GONE);
        respuestaRadioButton4.setVisibility(View.GONE);
        // With the button GONE as well, the listener attached above gets no taps while these views
        // stay hidden. The arrays and texts are still filled first.
        siguienteButton.setVisibility(View.GONE);

        // The positive button's handler calls finish, so accepting the message closes this
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Proceso finalizado. El documento Compliance Penal se colgará en la sección documentación próximamente")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * With 13 questions this is true when the counter is 13 or more, that is, after question 12
     * has been displayed.
     */
    private boolean esUltimaPregunta(){
        return preguntas.length<=numeroPregunta;
    }
    /**
     * True when the counter is 12 or more, the state in which the click now running shows the last
     * question.
     */
    private boolean esPenultimaPregunta(){
        return preguntas.length<=numeroPregunta+1;
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow enabled in onCreate routes to the back action, so it closes the screen like
        // the system Back button. Returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
