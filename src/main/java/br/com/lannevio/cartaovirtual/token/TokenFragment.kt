/*
 * Shows the access token of one beneficiário. carrega picks the matrícula: first from the
 * SelecionarUsuarioTO argument, otherwise from the stored logged-in user. It then shows the
 * progress state and starts a ProcessoToken. The task's onPostExecute passes the first returned
 * node to mostraToken. mostraToken shows the node's "token" either as text or as a QR image,
 * depending on the client customization, and its "validade" as a formatted date. At most one task
 * is kept: a new load cancels the previous one, and destroying the view cancels the current one.
 */
package br.com.lannevio.cartaovirtual.token

import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import br.com.lannevio.cartaovirtual.to.SelecionarUsuarioTO
import br.com.lannevio.configuracao.ProcessoConfiguracao
import br.com.lannevio.persistencia.dao.UsuarioDAO
import br.com.lannevio.to.AlertaTO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper
import br.com.lannevio.util.RequestHelper
import br.com.lannevio.util.RetornoListaComCriticaGenericWS
import com.bradebex.mobile.R
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Token do beneficiário escolhido (o usuário logado quando nenhum): buscado no servidor e
 * mostrado como texto (token do cartão) ou como QR code.
 */
class TokenFragment : Fragment() {

    /**
     * The request in flight, kept so it can be cancelled.
     */
    private var processo: ProcessoToken? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.ly_token, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        carrega()
    }

    override fun onDestroyView() {
        // Cancelling here stops a late result from reaching mostraToken. mostraToken also returns
        // early when there is no view.
        processo?.cancel(true)
        super.onDestroyView()
    }

    private fun carrega() {
        val selecionado = arguments?.getParcelable<SelecionarUsuarioTO>(PARAM_USUARIO)
        // The stored user is consulted only when no beneficiário was passed in.
        val logado = if (selecionado == null) UsuarioDAO(requireContext()).findUsuario() else null
        val matricula = selecionado?.matricula ?: logado?.matricula

        val v = requireView()
        // The name comes from the same source as the matrícula, and is blank if neither source has
        // one.
        v.findViewById<TextView>(R.id.textview_nome).text = selecionado?.nome ?: logado?.nome ?: ""
        // Without a matrícula no request is made, and the login message appears in the validade
        // field.
        if (matricula.isNullOrEmpty()) {
            mostraToken(null, getString(R.string.efetue_seu_login))
            return
        }

        v.findViewById<View>(R.id.progress).visibility = View.VISIBLE
        v.findViewById<View>(R.id.textview_token).visibility = View.GONE
        v.findViewById<View>(R.id.imageview_qrcode).visibility = View.GONE
        v.findViewById<TextView>(R.id.textview_validade).text = ""

        // Cancels any earlier request so two results cannot race to fill the same views.
        processo?.cancel(true)
        processo = ProcessoToken(matricula).also { it.execute() }
    }

    private fun mostraToken(token: ObjectNode?, erro: String?) {
        val v = view ?: return
        v.findViewById<View>(R.id.progress).visibility = View.GONE
        val textToken = v.findViewById<TextView>(R.id.textview_token)
        val imagem = v.findViewById<ImageView>(R.id.imageview_qrcode)
        val validade = v.findViewById<TextView>(R.id.textview_validade)

        // path gives a missing node for an absent field, and asText(null) then returns null. So
        // both a missing field and an absent token fall into the error branch.
        val codigo = token?.path("token")?.asText(null)
        if (token == null || codigo.isNullOrEmpty()) {
            textToken.visibility = View.GONE
            imagem.visibility = View.GONE
            // The server's first crítica is shown when there is one; otherwise a generic message
            // is shown.
            validade.text = erro ?: getString(R.string.token_indisponivel)
            return
        }

        if (CustomizacaoCliente(requireContext()).isUtilizarTokenCartaoUnimed()) {
            textToken.text = codigo
            textToken.visibility = View.VISIBLE
            imagem.visibility = View.GONE
        } else {
            imagem.setImageBitmap(geraQrCode(codigo))
            imagem.contentDescription = codigo
            imagem.visibility = View.VISIBLE
            textToken.visibility = View.GONE
        }
        validade.text = formataValidade(token.path("validade").asText(null))
    }

    private fun formataValidade(texto: String?): String {
        if (texto.isNullOrEmpty()) return ""
        return try {
            // Only the leading part that fits the pattern is parsed; parse stops where the pattern
            // ends, so trailing text such as a zone is ignored. Text that does not fit is shown
            // raw through the catch below.
            val data = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(texto)
            getString(R.string.token_validade, SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(data!!))
        } catch (e: ParseException) {
            getString(R.string.token_validade, texto)
        }
    }

    private fun geraQrCode(texto: String): Bitmap {
        // The matrix is requested square at TAMANHO_QR (512) pixels per side.
        val matriz = QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, TAMANHO_QR, TAMANHO_QR)
        val largura = matriz.width
        // Pixels are row-major. Index i maps to x = i % largura and y = i / largura; for example,
        // with a width of 512, i = 1025 is x 1, y 2.
        val pixels = IntArray(largura * matriz.height) { i ->
            if (matriz.get(i % largura, i / largura)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, largura, matriz.height, Bitmap.Config.ARGB_8888)
    }

    /** GET token (id_operadora, matricula) -> data [{"token", "validade"}]. */
    private inner class ProcessoToken(private val matricula: String) : AsyncTask<Void, Void, ObjectNode?>() {

        /**
         * Read at construction on the UI thread, while carrega has the fragment attached. The
         * application context keeps the background work from holding the activity.
         */
        private val contexto = requireContext().applicationContext
        private val customizacaoCliente = CustomizacaoCliente(contexto)
        /**
         * Set in the background only when the status is false, and read by onPostExecute on the UI
         * thread.
         */
        private var erro: String? = null

        override fun doInBackground(vararg params: Void?): ObjectNode? = try {
            val json = RequestHelper(contexto).get(TAG, customizacaoCliente.getUrlBaseLogin() + "token",
                hashMapOf("id_operadora" to customizacaoCliente.getIdOperadora(), "matricula" to matricula))
            val mapper = ProcessoConfiguracao.mapper
            val retorno: RetornoListaComCriticaGenericWS<ObjectNode, AlertaTO> = mapper.readValue(json,
                mapper.typeFactory.constructParametricType(RetornoListaComCriticaGenericWS::class.java, ObjectNode::class.java, AlertaTO::class.java))
            if (retorno.getStatus()) {
                // Only the first element is used. A null or empty data list gives null, which
                // shows as token unavailable.
                retorno.getData()?.firstOrNull()
            } else {
                erro = retorno.getCriticaList()?.firstOrNull()?.getDescricao()
                null
            }
        } catch (e: Exception) {
            // On any exception erro stays null, so the generic unavailable message is shown.
            LogHelper.log(e)
            null
        }

        override fun onPostExecute(token: ObjectNode?) {
            // A cancelled task never updates the views.
            if (!isCancelled) {
                mostraToken(token, erro)
            }
        }
    }

    companion object {
        private const val TAG = "TokenFragment"
        private const val PARAM_USUARIO = "usuario_selecionado"
        private const val TAMANHO_QR = 512

        @JvmStatic
        fun newInstance(usuarioSelecionado: SelecionarUsuarioTO?): TokenFragment =
            TokenFragment().apply {
                // A null beneficiário is stored as null, which makes carrega fall back to the
                // logged-in user.
                arguments = Bundle().apply { putParcelable(PARAM_USUARIO, usuarioSelecionado) }
            }
    }
}
