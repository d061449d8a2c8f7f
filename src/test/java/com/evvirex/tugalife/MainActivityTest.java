package com.evvirex.tugalife;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheThirteenCategoryTiles() {
        assertEquals(Arrays.asList("Futebol", "Apanhados", "TV & Vídeos", "Bruno Aleixo & Amigos",
                "Famosos", "Jorge Jesus", "Políticos", "Pérolas Do DBZ", "Balas & Bolinhos",
                "Vergonha Alheia", "Reis Da Internet", "O Preço Certo", "Malucos Do Riso"), names());
    }
}
