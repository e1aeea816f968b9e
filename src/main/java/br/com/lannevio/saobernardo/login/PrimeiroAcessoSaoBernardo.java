/*
 * Runs first-access account creation for a user: the fragment collects birth date, CPF, password
 * and password confirmation, and enables the button only while all four are filled and both
 * passwords have at least five characters. On click it checks the CPF, then that the passwords
 * match, then that the date is valid. Only after that does it start one Processo task. Processo
 * posts these values to the "criarAcesso" endpoint and turns the response into a LoginParsedTO. On
 * success it saves the login, starts plan loading and finishes the activity with RESULT_OK;
 * otherwise it shows the server's critiques or a generic error. The click handler writes
 * dataNascimentoDate before the task starts, and the task reads it in the background.
 */
package br.com.lannevio.saobernardo.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.consulta.CriticaFrag;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.login.ProcessoPlanoLogin;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.to.CarteirinhaLayoutTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.Mask;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.tcsistemas.common.cpfcnpj.CPFCNPJHelper;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.bradebex.mobile.R;

import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrimeiroAcessoSaoBernardo extends FragmentExtended {

    /**
     * Passed as the first argument of RequestHelper.post when the account-creation request is
     * sent.
     */
    private static final String TAG = "PrimeiroAcessoSaoBern";

    /**
     * Not lenient, so input such as 32/01/2000 fails to parse instead of rolling over to
     * 01/02/2000.
     */
    private static final DateFormat formatNascimento = new SimpleDateFormat("dd/MM/yyyy");
    static {
        formatNascimento.setLenient(false);
    }
    private LoginParsedTO loginParsedTOPrimeiroAcesso;

    private EditText campoNascimento;
    private EditText campoDocumento;
    private EditText campoSenha;
    private EditText campoConfirmaSenha;
    private Button button;
    private View viewPrincipal;

    /**
     * Set only by the click handler after a successful strict parse, and read by
     * Processo.doInBackground. A task is never started before a parse succeeds, so the task never
     * sees null here.
     */
    private Date dataNascimentoDate = null;

    /**
     * Forwarded unchanged to each Processo; it stays null when the fragment has no arguments.
     */
    private FuncionalidadeTP funcionalidadeRedirectTP;

    /**
     * Holds the task most recently started, so at most one request is live. A newer click and
     * onDestroy both cancel it.
     */
    private Processo processo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them both fields stay null.
        if (getArguments() != null) {
            loginParsedTOPrimeiroAcesso = (LoginParsedTO) getArguments().getSerializable("loginParsedPAram");
            funcionalidadeRedirectTP = (FuncionalidadeTP) getArguments().getSerializable("login.redirect");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned root.
        viewPrincipal = inflater.inflate(R.layout.ly_primeiro_acesso_sao_bernardo, null);

        campoNascimento = viewPrincipal.findViewById(R.id.edittext_nascimento);
        campoDocumento = viewPrincipal.findViewById(R.id.edittext_documento);
        campoSenha = viewPrincipal.findViewById(R.id.edittext_senha);
        campoConfirmaSenha = viewPrincipal.findViewById(R.id.edittext_senha_confirma);

        // Masks add separators to the typed text. The CPF is passed through FieldHelper.unmask
        // before validation and before it is sent.
        FieldHelper.insertMask("##/##/####", campoNascimento);
        FieldHelper.insertMask("###.###.###-##", campoDocumento);

        button = viewPrincipal.findViewById(R.id.button);

        // One watcher is shared by all four fields and acts only after each edit, so the button
        // state follows every keystroke in any field.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButton();
            }
        };

        campoNascimento.addTextChangedListener(textWatcher);
        campoDocumento.addTextChangedListener(textWatcher);
        campoSenha.addTextChangedListener(textWatcher);
        campoConfirmaSenha.addTextChangedListener(textWatcher);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (CPF, password match, then date) and the first failure shows
                // a toast and stops. So dataNascimentoDate changes only after the earlier checks
                // pass.
                if (!CPFCNPJHelper.validaCPF(FieldHelper.unmask(campoDocumento.getText().toString()))) {
                    toastResource(getActivity(), R.string.cpf_invalido);

                } else if (!campoSenha.getText().toString().equals(campoConfirmaSenha.getText().toString())) {
                    toastResource(getActivity(), R.string.senha_nao_confere);

                } else {
                    try {
                        // Strict parse: "31/02/2000" throws and shows the invalid-date toast.
                        // dataNascimentoDate then keeps any earlier value, but no task is started.
                        dataNascimentoDate = formatNascimento.parse(campoNascimento.getText().toString());
                    } catch (ParseException e) {
                        toastResource(getActivity(), R.string.erro_nascimento_invalido);
                        return;
                    }

                    // A task is created only when isOnlineWithPopup returns true; otherwise the
                    // click has no further effect here.
                    if (isOnlineWithPopup(getActivity(), getFragmentManager())) {
                        // Cancelling the earlier task makes its onPostExecute skip all UI work, so
                        // only the newest request can act on the screen.
                        if (processo != null) {
                            processo.cancel(true);
                        }

                        processo = new Processo(getActivity(), getFragmentManager(), funcionalidadeRedirectTP);
                        // The empty parameter array is not used; doInBackground reads the values
                        // captured in onPreExecute and the fragment field instead.
                        AsynctaskHelper.executeAsyncTask(processo, new UsuarioTO[] { });
                    }
                }
            }
        });

        // Initial evaluation, so with empty fields the button starts disabled and dimmed at 0.4
        // alpha.
        updateButton();

        return viewPrincipal;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled task's onPostExecute does nothing, so a request that ends after the fragment
        // is destroyed neither closes dialogs nor finishes the activity.
        if (processo != null) {
            processo.cancel(true);
        }
    }

    /**
     * Enables the button only when no field is blank and both passwords are longer than 4
     * characters. For example, "1234" keeps it disabled and "12345" allows it. Whether the
     * passwords match is left to the click handler.
     */
    private void updateButton() {
        boolean hasData = !FieldHelper.isBlank(campoNascimento) && !FieldHelper.isBlank(campoDocumento)
                && !FieldHelper.isBlank(campoSenha) && !FieldHelper.isBlank(campoConfirmaSenha)
                && campoSenha.length() > 4 && campoConfirmaSenha.length() > 4;

        button.setEnabled(hasData);

        float alpha = 1.0f;
        if (!hasData) {
            alpha = 0.4f;
        }

        FieldHelper.setAlpha(button, alpha);
    }

    /**
     * Carries out the account-creation request. It fills retorno and loginParsedTO in the
     * background, and onPostExecute reads them on the UI thread to decide between success,
     * critique list and error alert.
     */
    class Processo extends ProcessoLogin {

        private String documento;
        private String senha;

        public Processo(Activity activity, FragmentManager fm, FuncionalidadeTP funcionalidade) {
            super(activity, fm, funcionalidade);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The EditText values are copied here on the UI thread, so edits made while the
            // request runs do not change what is sent.
            documento = FieldHelper.unmask(campoDocumento.getText().toString());
            senha = campoSenha.getText().toString();
        }

        @Override
        protected Boolean doInBackground(UsuarioTO... params) {
            try {
                // Offline, no request is made and true is returned without assigning retorno in
                // this call.
                if (!isOnline(getActivity())) { // Não faz o processo se estiver sem net
                    return true;
                }

                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Lets a single JSON object be read where the target type expects a list.
                    objectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

                    Map<String, String> parametros = new HashMap<>();

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String idOperadora = customizacaoCliente.getIdOperadora();

                    // Null when "pref_reg_id" was never stored; the value goes into the "token"
                    // parameter as is.
                    String regId = sharedPref.getString("pref_reg_id", null);
                    parametros.put("token", regId);
                    parametros.put("mshash", customizacaoCliente.getMsHash());
                    parametros.put("id_operadora", idOperadora);
                    // Re-formats the date parsed from the dd/MM/yyyy field into DataHelper's
                    // YYYYtcMMtcDD format before sending.
                    parametros.put("nascimento", DataHelper.format(dataNascimentoDate, DataHelper.FormatoData.YYYYtcMMtcDD));
                    parametros.put("documento", documento);
                    parametros.put("senha", senha);

                    String url = customizacaoCliente.getUrlBaseLogin() + "criarAcesso";

                    RequestHelper requestHelper = new RequestHelper(getActivity());

                    String json = requestHelper.post(TAG, url, parametros);

                    // Reads the response as RetornoListaComCriticaGenericWS, with RetornoLoginTO
                    // as the data element type and AlertaTO as the critique type.
                    retorno = objectMapper.readValue(json, objectMapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, RetornoLoginTO.class, AlertaTO.class));

                    // Parsed whatever the status is; the typed document is the key used to pick
                    // the logged-in user among the beneficiaries.
                    loginParsedTO = parseLogin(documento);

                    // The card layout is fetched only when the server reports success.
                    if (retorno.getStatus()) {
                        getLayoutCarteirinha();
                    }
                } catch (UnknownHostException e) {
                    LogHelper.log(e);
                    return false;
                }
            } catch (Exception e) {
                LogHelper.log(e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task leaves the screen untouched, including any loading dialog.
            if (!isCancelled()) {
                // commitAllowingStateLoss keeps the removal from throwing when the activity has
                // already saved its state.
                Fragment dialogCarregando = fm.findFragmentByTag("DialogCarregando");
                if (dialogCarregando != null) {
                    fm.beginTransaction().remove(dialogCarregando).commitAllowingStateLoss();
                }

                // Three outcomes: true with status false shows the server's critiques; true with
                // status true completes the login; false, or a null retorno, shows the generic
                // error.
                if (result && retorno != null) {
                    if (!retorno.getStatus()) {
                        CriticaFrag criticaFrag = new CriticaFrag();
                        Bundle bundle = new Bundle();
                        // The list is copied into an ArrayList so putSerializable below always
                        // receives a serializable list.
                        ArrayList<AlertaTO> listaCritica = new ArrayList<>(retorno.getCriticaList());
                        // CriticaFrag receives the critique list under the key "criticaTOList".
                        bundle.putSerializable("criticaTOList", listaCritica);
                        criticaFrag.setArguments(bundle);
                        fm.beginTransaction().add(criticaFrag, null).commitAllowingStateLoss();

                    } else {
                        Toast.makeText(getActivity(), R.string.usuario_criado_com_sucesso, Toast.LENGTH_SHORT).show();

                        // The parsed login is saved first, then plan loading starts from the
                        // logged-in user's plan id, and the activity finishes last.
                        UsuarioDAO usuarioDAO = new UsuarioDAO(getActivity());
                        usuarioDAO.persisteLogin(loginParsedTO);

                        // getUsuarioLogado is never null because parseLogin always sets a
                        // UsuarioTO. Its plan id stays unset if no beneficiary's CPF matched the
                        // document.
                        ProcessoPlanoLogin processoPlanoLogin = new ProcessoPlanoLogin(activityExtended, customizacaoCliente, loginParsedTO.getUsuarioLogado().getIdPlano());
                        AsynctaskHelper.executeAsyncTask(processoPlanoLogin);

                        // The intent carries no extras; the caller learns the outcome only from
                        // RESULT_OK.
                        Intent intent = new Intent();

                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                } else {
                    AlertDialogFragment alertErro = AlertDialogFragment.newInstance(R.string.informacao, R.string.erro);
                    fm.beginTransaction().add(alertErro, "AlertDialogFragment").commitAllowingStateLoss();
                }
            }

        }

        @Override
        protected LoginParsedTO parseLogin(String login) {
            LoginParsedTO loginParsedTO = new LoginParsedTO();
            UsuarioTO usuarioTO = new UsuarioTO();
            List<GrupoFamiliaTO> grupoFamiliaTOList = new ArrayList<>();

            if (retorno.getData() != null && !retorno.getData().isEmpty() && retorno.getData().get(0).getBeneficiarios() != null) {
                for (ObjectNode item : retorno.getData().get(0).getBeneficiarios()) {
                    // The flag is overwritten for each beneficiary, so the last beneficiary's
                    // value wins.
                    boolean primeiroAcesso = "S".equalsIgnoreCase(getValue(item, "PRIMEIRO_ACESSO"));
                    loginParsedTO.setPrimeiroAcesso(primeiroAcesso);

                    GrupoFamiliaTO grupoFamiliaTO = new GrupoFamiliaTO();
                    grupoFamiliaTO.setEmpresa(getValue(item, "EMP_ID"));
                    grupoFamiliaTO.setMatricula(getValue(item, "MATRI"));
                    grupoFamiliaTO.setPlano(getValue(item, "CONV_DESC"));
                    grupoFamiliaTO.setNome(getValue(item, "NOME"));
                    grupoFamiliaTO.setTelefone(getValue(item, "TEL"));
                    grupoFamiliaTO.setMotivoBloqueio(getValue(item, "MOT_BLOQ"));
                    grupoFamiliaTO.setEmail(getValue(item, "EMAIL"));
                    grupoFamiliaTO.setImagemCartao(getValue(item, "CART_IMG"));
                    grupoFamiliaTO.setImagemCartaoVerso(getValue(item, "CART_IMG_VER"));
                    grupoFamiliaTO.setSegmentoConvenio(getValue(item, "CONV_SEGME"));
                    grupoFamiliaTO.setAbrangenciaConvenio(getValue(item, "CONV_ABRAN"));
                    grupoFamiliaTO.setAcomodacaoConvenio(getValue(item, "CONV_ACOMO"));
                    grupoFamiliaTO.setNrViaCarteirinha(getValue(item, "CART_VIA"));

                    // A date that does not parse is logged and left unset; the beneficiary is
                    // still added.
                    String dtNascimento = getValue(item, "NASC");
                    if (StringHelper.isNotBlank(dtNascimento)) {
                        try {
                            Date date = DataHelper.parse(dtNascimento, DataHelper.FormatoData.YYYYtcMMtcDD);
                            grupoFamiliaTO.setDtNascimento(date);

                        } catch (ParseException e) {
                            LogHelper.log(e);
                        }
                    }

                    String dtValidadeCarteirinha = getValue(item, "CART_VALID");
                    if (StringHelper.isNotBlank(dtValidadeCarteirinha)) {
                        try {
                            Date date = DataHelper.parse(dtValidadeCarteirinha, DataHelper.FormatoData.YYYYtcMMtcDD);
                            grupoFamiliaTO.setDtValidadeCarteirinha(date);

                        } catch (ParseException e) {
                            LogHelper.log(e);
                        }
                    }

                    boolean bloqueado = "S".equalsIgnoreCase(getValue(item, "USR_BLOQ"));
                    grupoFamiliaTO.setBloqueado(bloqueado);

                    boolean titular = "S".equalsIgnoreCase(getValue(item, "TITULAR"));
                    grupoFamiliaTO.setTitular(titular);

                    // Keeps the beneficiary's raw JSON alongside the extracted fields.
                    grupoFamiliaTO.setJsonRetornoLogin(item.toString());

                    grupoFamiliaTOList.add(grupoFamiliaTO);

                    // The CPF is passed through Mask.unmask before comparison with the unmasked
                    // document sent in the request. If several beneficiaries match, the last one
                    // overwrites the user fields.
                    String cpf = getValue(item, "CPF");
                    if (StringHelper.isNotBlank(cpf)) {
                        cpf = Mask.unmask(cpf);

                        if (cpf.equals(login)) {
                            usuarioTO.setEmpresa(grupoFamiliaTO.getEmpresa());
                            usuarioTO.setMatricula(grupoFamiliaTO.getMatricula());
                            usuarioTO.setPlano(grupoFamiliaTO.getPlano());
                            usuarioTO.setNome(grupoFamiliaTO.getNome());
                            usuarioTO.setLogin(getValue(item, "LOGIN"));
                            usuarioTO.setSenha(getValue(item, "LOGIN_CHAVE"));
                            usuarioTO.setDtUltimaValidacao(new Date());
                            usuarioTO.setIdPlano(getValue(item, "CONV_ID"));

                            String precisaAlterarSenha = getValue(item, "EXPIROU_SENHA");
                            if (precisaAlterarSenha != null && "S".equalsIgnoreCase(precisaAlterarSenha)) {
                                // The change-password flag is only ever set to true here; a later
                                // non-matching item never clears it.
                                loginParsedTO.setPrecisaAlterarSenha(true);
                            }
                        }
                    }
                }
            }

            // Recupera os dados do Mosia
            if (retorno.getData() != null && !retorno.getData().isEmpty()
                    && retorno.getData().get(0).getMosia() != null) {
                loginParsedTO.setInfoMosia(retorno.getData().get(0).getMosia());
            }

            // Cards keep the array order: three entries get ordem 0, 1 and 2, with the card name
            // as nickname.
            List<CarteirinhaLayoutTO> carteirinhaLayoutTOList = new ArrayList<>();

            Carteirinha[] carteirinhaArr = null;
            if (retorno.getData() != null && !retorno.getData().isEmpty()) {
                carteirinhaArr = retorno.getData().get(0).getCarteirinha();
            }
            if (carteirinhaArr != null) {
                int ordem = 0;
                for (Carteirinha car : carteirinhaArr) {
                    CarteirinhaLayoutTO carteirinhaLayoutTO = new CarteirinhaLayoutTO();
                    carteirinhaLayoutTO.setNickname(car.getNome());
                    carteirinhaLayoutTO.setOrdem(ordem);

                    carteirinhaLayoutTOList.add(carteirinhaLayoutTO);
                    ordem++;
                }
            }

            // Each key of "acesso" is read as a feature number, and a value greater than zero
            // grants access. asInt(1) gives 1 when the value cannot be read as a number, so such
            // entries count as granted. For {"7": 0, "abc": 1}, feature 7 maps to false, and "abc"
            // throws NumberFormatException, is logged and skipped.
            Map<Integer, Boolean> permissoes = new HashMap<>();
            if (retorno.getData() != null && !retorno.getData().isEmpty()) {
                ObjectNode acesso = retorno.getData().get(0).getAcesso();

                if (acesso != null) {
                    Iterator<Map.Entry<String, JsonNode>> it = acesso.fields();
                    while (it.hasNext()) {
                        Map.Entry<String, JsonNode> entrada = it.next();
                        try {
                            int funcionalidade = Integer.parseInt(entrada.getKey());

                            int permissao = entrada.getValue().asInt(1);
                            boolean permissaoAcesso = permissao > 0;

                            permissoes.put(funcionalidade, permissaoAcesso);

                        } catch (Exception e) {
                            LogHelper.log(e);
                        }
                    }
                }
            }

            // All four parts are set even when the response had no data, so callers get empty
            // collections rather than nulls.
            loginParsedTO.setGrupoList(grupoFamiliaTOList);
            loginParsedTO.setUsuarioLogado(usuarioTO);
            loginParsedTO.setCarteirinhaLayoutTOList(carteirinhaLayoutTOList);
            loginParsedTO.setPermissoes(permissoes);

            return loginParsedTO;
        }
    }
}
