package br.gov.tordetra.lannotix.models;

import json.JsonField;

public class Authorization {

    @JsonField("maquina")
    public Computer computer;

    @JsonField("id")
    public Integer id;

}
