/*
 * Hosts a TokenFragment in the ContainerFragActivity shell. open stores an optional
 * SelecionarUsuarioTO in the launching Intent under a private key, and getFragment reads it back
 * to build the fragment, so both must use the same key.
 */
package br.com.lannevio.cartaovirtual.token

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.cartaovirtual.to.SelecionarUsuarioTO
import br.com.lannevio.util.CustomizacaoCliente
import com.bradebex.mobile.R

class TokenActivity : ContainerFragActivity() {

    private val customizacaoCliente by lazy {
        CustomizacaoCliente(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Swaps the up arrow for a close icon; the safe call skips this when there is no action
        // bar.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
    }

    /**
     * The isUtilizarTokenCartaoUnimed customization picks the token title when true, otherwise the
     * QR code title.
     */
    override fun getActivityTitle(): String =
        if (customizacaoCliente.isUtilizarTokenCartaoUnimed()) getString(R.string.title_token) else getString(
            R.string.title_qrcode
        )

    override fun getFragment(): Fragment {
        val extras = intent.extras
        // With no extras, newInstance gets null, just as when open passes a null user.
        return TokenFragment.newInstance(
            extras?.getParcelable(
                PARAM_USUARIO_SELECIONADO
            )
        )
    }

    companion object {

        private const val PARAM_USUARIO_SELECIONADO = "usuario_selecionado_param"

        fun open(context: Context, usuarioSelecionado: SelecionarUsuarioTO?) {
            val intent = Intent(context, TokenActivity::class.java)
            intent.putExtra(PARAM_USUARIO_SELECIONADO, usuarioSelecionado)
            context.startActivity(intent)
        }
    }
}
