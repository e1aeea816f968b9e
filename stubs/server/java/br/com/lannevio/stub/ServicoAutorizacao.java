/*
 * Stand-in for the operator's server, written for this project: the autorizacao/ paths (statuses,
 * service types, configuration, requests with their pendencies and required documents). It works
 * on the "autorizacao" part of dados.json in memory: filters, records answers and documents, and
 * creates requests with a protocol number.
 */
package br.com.lannevio.stub;

import static br.com.lannevio.stub.ServidorOperadora.JSON;
import static br.com.lannevio.stub.ServidorOperadora.achar;
import static br.com.lannevio.stub.ServidorOperadora.agora;
import static br.com.lannevio.stub.ServidorOperadora.envelope;
import static br.com.lannevio.stub.ServidorOperadora.lista;
import static br.com.lannevio.stub.ServidorOperadora.obj;
import static br.com.lannevio.stub.ServidorOperadora.ok;

import br.com.lannevio.stub.ServidorOperadora.Critica;
import br.com.lannevio.stub.ServidorOperadora.Pedido;
import br.com.lannevio.stub.ServidorOperadora.Resposta;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ServicoAutorizacao {

    private final ServidorOperadora servidor;
    private final ObjectNode a;
    private final JsonNode fluxo;

    ServicoAutorizacao(ServidorOperadora servidor) {
        this.servidor = servidor;
        this.a = (ObjectNode) servidor.dados.path("autorizacao");
        this.fluxo = a.path("fluxo");
    }

    Resposta atender(Pedido p, String acao) {
        switch (acao) {
            case "status/listar":
                return ok(obj("status_guia", a.path("status_guia"), "status_pendencia", a.path("status_pendencia")));
            case "tipoServico/listar":
                return ok(lista(a.path("tipos_servico")));
            case "configuracao/listar":
                return ok(a.path("configuracao"));
            case "solicitacao/listar":
                return listar(p);
            case "solicitacao/detalhe":
                return ok(to(solicitacao(p)));
            case "solicitacao/pendencias":
                return pendencias(solicitacao(p));
            case "solicitacao/pendenciaDetalhe":
                return pendenciaDetalhe(solicitacao(p), p.p("id_pendencia"));
            case "solicitacao/documentosExigidos":
                return ok(obj("texto", a.path("texto_documentos").asText(), "documentos", documentosFaltantes(solicitacao(p))));
            case "solicitacao/editar":
                return editar(p);
            case "solicitacao/incluir":
                return incluir(p);
            default:
                return ServidorOperadora.naoEncontrado(p.caminho);
        }
    }

    // ---------------------------------------------------------------- reading

    /** Requests of the beneficiary (as requester or patient; a holder also sees the family's) in the period, newest first. */
    private Resposta listar(Pedido p) {
        String chave = p.p("chave_beneficiario");
        List<String> erros = new ArrayList<>();
        if (chave.isEmpty()) erros.add("Informe o beneficiário.");
        LocalDate inicio = data(p.p("data_inicial"), "Data inicial inválida.", erros);
        LocalDate fim = data(p.p("data_final"), "Data final inválida.", erros);
        if (inicio != null && fim != null && inicio.isAfter(fim)) erros.add("A data inicial deve ser anterior à data final.");
        Critica.se(erros);
        List<JsonNode> encontradas = new ArrayList<>();
        for (JsonNode s : a.path("solicitacoes")) {
            LocalDate dia = LocalDate.parse(s.path("data_solicitacao").asText().substring(0, 10));
            if (visivel(s, chave) && (inicio == null || !dia.isBefore(inicio)) && (fim == null || !dia.isAfter(fim))) {
                encontradas.add(to(s));
            }
        }
        encontradas.sort(Comparator.comparing((JsonNode s) -> s.path("data_solicitacao").asText()).reversed());
        if (encontradas.isEmpty()) {
            String msg = inicio != null || fim != null ? "Nenhuma solicitação encontrada no período." : "Nenhuma solicitação encontrada.";
            return envelope(true, encontradas, List.of(msg));
        }
        return ok(encontradas);
    }

    private Resposta pendencias(ObjectNode s) {
        ArrayNode abertas = JSON.createArrayNode();
        for (JsonNode pe : s.path("pendencias")) if (aberta(pe)) abertas.add(semInteracoes(pe));
        return ok(obj("texto_orientacao", a.path("texto_pendencias").asText(), "pendencias", abertas));
    }

    private Resposta pendenciaDetalhe(ObjectNode s, String idPendencia) {
        ObjectNode pe = achar(s.path("pendencias"), "id_pendencia", idPendencia);
        if (pe == null) throw new Critica("Pendência não encontrada.");
        return ok(obj("id_pendencia", pe.path("id_pendencia").asText(), "titulo", pe.path("titulo").asText(),
                "id_status", pe.path("id_status").asInt(), "interacoes", pe.path("interacoes")));
    }

    /** The request named by id_solicitacao, when chave_beneficiario (if sent) may see it. */
    private ObjectNode solicitacao(Pedido p) {
        String id = p.p("id_solicitacao");
        if (id.isEmpty()) throw new Critica("Informe a solicitação.");
        for (JsonNode s : a.path("solicitacoes")) {
            if (s.path("id").asText().equals(id) && visivel(s, p.p("chave_beneficiario"))) return (ObjectNode) s;
        }
        throw new Critica("Solicitação " + id + " não encontrada.");
    }

    private boolean visivel(JsonNode s, String chave) {
        if (chave.isEmpty()) return true;
        String paciente = s.path("beneficiario").path("chave").asText();
        if (chave.equals(s.path("chave_beneficiario").asText()) || chave.equals(paciente)) return true;
        ObjectNode b = servidor.beneficiario(chave);
        ObjectNode pb = servidor.beneficiario(paciente);
        return b != null && pb != null && "S".equals(b.path("TITULAR").asText())
                && b.path("FAMILIA").asText().equals(pb.path("FAMILIA").asText());
    }

    /** The request as AutorizacaoTO reads it: status text added, internal records left out. */
    private ObjectNode to(JsonNode s) {
        ObjectNode o = ((ObjectNode) s).deepCopy();
        o.remove(List.of("documentos_enviados", "observacoes_usuario"));
        JsonNode status = achar(a.path("status_guia"), "id", s.path("id_status").asText());
        o.put("descricaoStatus", status == null ? "" : status.path("descricao").asText());
        ArrayNode pendencias = o.putArray("pendencias");
        s.path("pendencias").forEach(pe -> pendencias.add(semInteracoes(pe)));
        return o;
    }

    private static ObjectNode semInteracoes(JsonNode pendencia) {
        ObjectNode o = ((ObjectNode) pendencia).deepCopy();
        o.remove("interacoes");
        return o;
    }

    /** Open = its status lets the user edit (answer) it. */
    private boolean aberta(JsonNode pendencia) {
        JsonNode status = achar(a.path("status_pendencia"), "id", pendencia.path("id_status").asText());
        return status != null && status.path("edita").asBoolean();
    }

    /** Documents the request's service type requires that were not sent yet. */
    private ArrayNode documentosFaltantes(JsonNode s) {
        ArrayNode faltantes = JSON.createArrayNode();
        for (JsonNode d : a.path("documentos_exigidos").path(s.path("id_tipo_servico").asText())) {
            if (achar(s.path("documentos_enviados"), "id_documento", d.path("id_documento").asText()) == null) faltantes.add(d);
        }
        return faltantes;
    }

    // ---------------------------------------------------------------- changing

    /**
     * Answers pendencies (pendencias[i][id_pendencia], [resposta_do_usuario], [arquivos_anexos][j][url])
     * and sends required documents (documentos_exigidos[i][id_documento], [arquivos_anexos][j][url],
     * with observacao). Everything is checked before anything is recorded.
     */
    private Resposta editar(Pedido p) {
        ObjectNode s = solicitacao(p);
        String observacao = p.p("observacao");
        List<String> erros = new ArrayList<>();
        List<Runnable> gravar = new ArrayList<>();
        List<JsonNode> resultado = new ArrayList<>();
        String agora = agora();

        for (int i : indices(p.params, "pendencias")) {
            String prefixo = "pendencias[" + i + "]";
            String id = p.p(prefixo + "[id_pendencia]");
            ObjectNode pe = achar(s.path("pendencias"), "id_pendencia", id);
            if (pe == null) {
                erros.add("Pendência " + id + " não encontrada.");
                continue;
            }
            if (!aberta(pe)) {
                erros.add("A pendência \"" + pe.path("titulo").asText() + "\" já foi respondida.");
                continue;
            }
            String resposta = p.p(prefixo + "[resposta_do_usuario]");
            ArrayNode anexos = anexos(p, prefixo + "[arquivos_anexos]");
            String validacao = pe.path("validacao").path("mensagem").asText("");
            if (pe.path("exige_observacao").asBoolean() && resposta.isEmpty()) {
                erros.add(validacao.isEmpty() ? "Escreva a resposta da pendência." : validacao);
            } else if (pe.path("exige_anexo").asBoolean() && anexos.isEmpty()) {
                erros.add(validacao.isEmpty() ? "Anexe um arquivo à resposta." : validacao);
            } else if (resposta.isEmpty() && anexos.isEmpty()) {
                erros.add("Escreva a resposta ou anexe um arquivo.");
            }
            gravar.add(() -> {
                ArrayNode interacoes = pe.withArray("interacoes");
                ObjectNode nova = interacoes.addObject();
                nova.put("id_interacao", String.valueOf(interacoes.size()));
                nova.putNull("texto_do_auditor");
                nova.put("resposta_do_usuario", resposta.isEmpty() ? null : resposta);
                nova.set("arquivos_anexos", anexos);
                pe.put("id_status", fluxo.path("pendencia_respondida").asInt());
                s.withArray("arquivos_anexos").addAll(anexos.deepCopy());
                resultado.add(obj("id_pendencia", id, "interacoes", interacoes));
            });
        }

        for (int i : indices(p.params, "documentos_exigidos")) {
            String prefixo = "documentos_exigidos[" + i + "]";
            String id = p.p(prefixo + "[id_documento]");
            JsonNode doc = achar(a.path("documentos_exigidos").path(s.path("id_tipo_servico").asText()), "id_documento", id);
            ArrayNode anexos = anexos(p, prefixo + "[arquivos_anexos]");
            if (doc == null) {
                erros.add("Documento " + id + " não é exigido para esta solicitação.");
                continue;
            }
            if (achar(s.path("documentos_enviados"), "id_documento", id) != null) {
                erros.add("O documento \"" + doc.path("titulo").asText() + "\" já foi enviado.");
                continue;
            }
            if (anexos.isEmpty()) erros.add(doc.path("validacao").path("mensagem").asText("Anexe o documento."));
            int idDocumento = doc.path("id_documento").asInt();
            gravar.add(() -> {
                s.withArray("documentos_enviados").add(obj("id_documento", idDocumento, "observacao", observacao,
                        "arquivos_anexos", anexos, "data", agora));
                s.withArray("arquivos_anexos").addAll(anexos.deepCopy());
                resultado.add(obj("id_documento", idDocumento, "observacao", observacao));
            });
        }

        if (gravar.isEmpty() && erros.isEmpty()) {
            if (observacao.isEmpty()) {
                erros.add("Nada a enviar: escreva uma observação ou anexe um arquivo.");
            } else {
                gravar.add(() -> {
                    s.withArray("observacoes_usuario").add(obj("texto", observacao, "data", agora));
                    resultado.add(obj("observacao", observacao));
                });
            }
        }
        Critica.se(erros);
        gravar.forEach(Runnable::run);

        // The request moves on to analysis once nothing is missing from the user.
        int situacao = s.path("id_status").asInt();
        boolean semPendencias = true;
        for (JsonNode pe : s.path("pendencias")) semPendencias &= !aberta(pe);
        if (situacao == fluxo.path("pendente").asInt() && semPendencias
                || situacao == fluxo.path("aguardando_documentos").asInt() && documentosFaltantes(s).isEmpty()) {
            s.put("id_status", fluxo.path("em_analise").asInt());
            s.put("data_vencimento", prazo());
        }
        s.put("data_ultima_atualizacao", agora);
        return ok(resultado);
    }

    /** New request: requester chave_beneficiario, patient chave_paciente, id_tipo_servico, observacao, documentos_exigidos[i][url]. */
    private Resposta incluir(Pedido p) {
        JsonNode conf = a.path("configuracao");
        if (!conf.path("permite_solicitar").asBoolean()) {
            throw new Critica("No momento não é possível pedir autorizações pelo aplicativo.");
        }
        List<String> erros = new ArrayList<>();
        String chave = p.p("chave_beneficiario");
        String chavePaciente = p.p("chave_paciente");
        String observacao = p.p("observacao");
        ObjectNode solicitante = servidor.beneficiario(chave);
        ObjectNode paciente = servidor.beneficiario(chavePaciente);
        JsonNode tipo = achar(a.path("tipos_servico"), "id", p.p("id_tipo_servico"));
        ArrayNode anexos = anexos(p, "documentos_exigidos");
        if (solicitante == null) {
            erros.add(chave.isEmpty() ? "Informe o beneficiário solicitante." : "Beneficiário solicitante não encontrado.");
        }
        if (paciente == null) {
            erros.add(chavePaciente.isEmpty() ? "Informe o beneficiário da solicitação." : "Beneficiário da solicitação não encontrado.");
        }
        if (tipo == null) erros.add("Informe o tipo de serviço.");
        if (observacao.isEmpty() && anexos.isEmpty()) erros.add("Descreva o pedido ou anexe o pedido médico.");
        if (solicitante != null && paciente != null) {
            if ("S".equals(paciente.path("USR_BLOQ").asText())) {
                erros.add("O beneficiário " + paciente.path("NOME").asText() + " está bloqueado.");
            }
            if (solicitante != paciente) {
                String parentesco = solicitante.path("PARENTESCO").asText();
                boolean pode = "S".equals(solicitante.path("TITULAR").asText()) && conf.path("titular_solicita_para_dependentes").asBoolean()
                        || "CONJUGE".equals(parentesco) && conf.path("conjugue_solicita_para_dependentes").asBoolean();
                if (!solicitante.path("FAMILIA").asText().equals(paciente.path("FAMILIA").asText())) {
                    erros.add("O beneficiário da solicitação não é do seu grupo familiar.");
                } else if (!pode) {
                    erros.add("Você só pode pedir autorizações para você mesmo.");
                }
            }
        }
        Critica.se(erros);

        int id = 1;
        for (JsonNode s : a.path("solicitacoes")) id = Math.max(id, s.path("id").asInt() + 1);
        String protocolo = servidor.dados.path("id_operadora").asText() + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id;
        String agora = agora();
        // With required documents the request waits for them (the app's "iniciar pedido"), else it goes to analysis.
        boolean exigeDocumentos = a.path("documentos_exigidos").path(tipo.path("id").asText()).size() > 0;
        a.withArray("solicitacoes").add(obj("id", String.valueOf(id), "protocolo", protocolo, "chave_beneficiario", chave,
                "id_status", fluxo.path(exigeDocumentos ? "aguardando_documentos" : "em_analise").asInt(),
                "id_tipo_servico", tipo.path("id").asInt(), "data_solicitacao", agora,
                "data_vencimento", exigeDocumentos ? null : prazo(), "data_realizacao", null, "data_ultima_atualizacao", agora,
                "senha", null, "observacao", observacao,
                "beneficiario", obj("nome", paciente.path("NOME").asText(), "chave", chavePaciente),
                "solicitante", obj("nome", solicitante.path("NOME").asText(), "crm", null),
                "servicos_solicitados", List.of(), "arquivos_anexos", anexos, "documentos_enviados", List.of(), "pendencias", List.of()));
        return ok(obj("solicitacao", String.valueOf(id), "id_protocolo", protocolo, "observacao", observacao));
    }

    private String prazo() {
        return LocalDateTime.now().plusDays(fluxo.path("prazo_dias").asInt(10)).withNano(0).format(ServidorOperadora.DATA_HORA);
    }

    /** Files named by PREFIX[j][url] (keys uploaded to the bucket, or full addresses). */
    private ArrayNode anexos(Pedido p, String prefixo) {
        ArrayNode anexos = JSON.createArrayNode();
        String bucket = a.path("configuracao").path("bucket_s3").path("nome").asText();
        for (int j : indices(p.params, prefixo)) {
            String url = p.p(prefixo + "[" + j + "][url]");
            if (url.isEmpty() || "null".equals(url)) continue;
            String nome = url.substring(url.lastIndexOf('/') + 1);
            int ponto = nome.lastIndexOf('.');
            byte[] guardado = servidor.s3.conteudo(bucket + "/" + url);
            ObjectNode anexo = anexos.addObject();
            anexo.put("descricao_do_anexo", nome);
            anexo.put("tipo_arquivo", ponto < 0 ? "" : nome.substring(ponto + 1).toLowerCase());
            anexo.put("tamanho", guardado == null ? null : String.valueOf(guardado.length));
            anexo.put("url_publica", url.startsWith("http") ? url : bucket + "/" + url);
        }
        return anexos;
    }

    /** Indices i present in keys PREFIX[i]..., in order. */
    static List<Integer> indices(Map<String, String> params, String prefixo) {
        TreeSet<Integer> r = new TreeSet<>();
        Pattern indice = Pattern.compile(Pattern.quote(prefixo) + "\\[(\\d+)\\]");
        for (String k : params.keySet()) {
            Matcher m = indice.matcher(k);
            if (m.lookingAt()) r.add(Integer.parseInt(m.group(1)));
        }
        return new ArrayList<>(r);
    }

    /** yyyy-MM-dd, or null when empty; an invalid text adds the critique. */
    static LocalDate data(String texto, String critica, List<String> erros) {
        if (texto.isEmpty()) return null;
        try {
            return LocalDate.parse(texto.length() > 10 ? texto.substring(0, 10) : texto);
        } catch (DateTimeParseException e) {
            erros.add(critica);
            return null;
        }
    }
}
