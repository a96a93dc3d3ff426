/*
 * Builds the profile settings menu, a set of tappable panels that each open another screen or ask
 * to log out. Most panels start their activity through the host activity, so this fragment never
 * sees their results. The language panel is the exception: it starts through the fragment, so its
 * result comes back to onActivityResult here. When that result reports a language refresh, the app
 * relaunches itself. Logging out asks for confirmation, clears the stored session through
 * Preferencias, and starts the login screen in a fresh task.
 */
package cam.es.rie.main.perfil;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cam.es.rie.R;
import cam.es.rie.util.Preferencias;

public class ConfiguracionMainFragment extends Fragment {
    /**
     * Request code for the language screen; onActivityResult only reacts when both this request
     * code and RESULTADO_REFRESCA_IDIOMA match.
     */
    public static final int RESULTADO_CAMBIO_IDIOMA = 0;
    /**
     * Result code the language screen must return for the app to be relaunched; any other result
     * leaves the current screens untouched.
     */
    public static final int RESULTADO_REFRESCA_IDIOMA = 1;

    public ConfiguracionMainFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configuracion_main, container, false);

        LinearLayout layoutButton = view.findViewById(R.id.pnlDerechos);
        layoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DerechosActivity.class);
                getActivity().startActivity(intent);
            }
        });

        LinearLayout layoutButton2 = view.findViewById(R.id.pnlPoliticas);
        layoutButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PoliticaActivity.class);
                getActivity().startActivity(intent);
            }
        });

        LinearLayout layoutButton3 = view.findViewById(R.id.pnlInformarProblema);
        layoutButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InformarProblemaActivity.class);
                getActivity().startActivity(intent);
            }
        });

        LinearLayout layoutButton4 = view.findViewById(R.id.pnlIdioma);
        layoutButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), IdiomaUsuarioActivity.class);
                // Started on the fragment rather than via getActivity() so the result is routed
                // back to this fragment's onActivityResult instead of only to the activity.
                ConfiguracionMainFragment.this.startActivityForResult(intent, RESULTADO_CAMBIO_IDIOMA);
            }
        });

        LinearLayout layoutButton5 = view.findViewById(R.id.pnlPerfil);
        layoutButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ConfiguracionUsuariosDatosActivity.class);
                getActivity().startActivity(intent);
            }
        });

        LinearLayout layoutButton6 = view.findViewById(R.id.pnlLogOut);
        layoutButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder
                        .setTitle(R.string.Aviso)
                        .setMessage(R.string.Desea_salir)
                        .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The session is cleared before the login screen starts, so the
                                // new screen already sees a logged-out state.
                                Preferencias.logOut(getActivity());
                                // Implicit intent resolved by its action string rather than by
                                // class, so whatever activity declares this action receives it.
                                Intent intentInicio = new Intent("es.cam.rie.Login");
                                // NEW_TASK together with CLEAR_TASK discards every activity in the
                                // current task, so Back cannot return into the logged-out profile.
                                getActivity().startActivity(intentInicio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == RESULTADO_CAMBIO_IDIOMA && resultCode == RESULTADO_REFRESCA_IDIOMA) {

            // Relaunches the app from its own launcher intent so every screen is rebuilt from
            // scratch and picks up the newly chosen language.
            Intent i = getActivity().getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NO_HISTORY keeps the relaunched entry activity out of the back stack once the user
            // leaves it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
            getActivity().finish();
        }
    }
}
