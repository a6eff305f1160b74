/*
 * Holds the state of a flower-trading game on an MIDP Canvas and paints its selling screen.
 * initEvents fills a table of fifteen random events. processEvents walks that table in index
 * order: each Tile tests the current month and day, the eventReady flags mask it, and at most one
 * accepted event is applied per call, scaling cropPrices, trimming flowerCosts or changing money.
 * drawScreen2 paints the sell screen for market marketIndex and item gardenerSkill, then acts on
 * pendingKey, so a key takes effect on the next repaint. effects and eventReady need at least
 * fifteen entries, and initEvents must run before processEvents.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FlowerGameCanvas extends Canvas implements Runnable
{
    public static FlowerGameCanvas instance = null;
    public static int screenWidth;
    public static int screenHeight;
    public static int cellSize;
    public int dialogX;
    public byte[] daysInMonth = new byte[12];

    /**
     * Can go negative; drawScreen2 then shows the debt icon with the absolute value.
     */
    public int money = 50000;                              //все деняги
    /**
     * The amount chosen on the sell screen. Key handling keeps it between 0 and the selected
     * item's flowerCosts entry, and it returns to 0 on an item change or a sale.
     */
    public int quantity;                      //купля-продажа

    public Image logoImage;
    public Image backgroundImage3;                 // Второй слой фона
    public Image cursorImage;
    public Image bagImage;
    public Image bottomImage;
    public Image buttonImage2;           // Иконка рядом с деньгами
    public Image bgImage;

    public Image backgroundImage2;               // Фон экрана
    public Image debtIcon;                 // Иконка долга (отрицательные деньги)
    public Image cursorSprite;                 // Лента иконок товаров (шаг 16)
    public Image bannerImage;
    public Image arrowIcon;                 // Иконка стрелок
    public Image arrowRight;                 // Иконка стрелки

    /////////////////////////////////////////////////////////////////////////////////////////////

    public int nextScreenState = 0;                                       // Следующее состояние экрана
    /**
     * drawScreen2 reads this. The values 888 and 8888 match none of its cases, so writing them
     * marks a key as handled.
     */
    public int pendingKey = 0;                             // Отложенное значение клавиши
    public int drawCount;                             // Сравнивается с текущим годом при сбросе событий
    public int goalCount;                             // Используется для сброса флагов событий

    /**
     * Holds one price per building, indexes 0 to buildingCount-1. Event damage scales these down
     * by a percentage, truncating toward zero.
     */
    public short[] cropPrices;
    public byte marketIndex;                         // Индекс текущего рынка

    public String[] axisLabels;           // Названия рынков
    public String[] itemNames;             // Названия товаров
    public String[] itemProperties;             // Подписи строк экрана продажи
    /////////////////////////////////////////////////////////////////////////////////////


    public int[][] flowerPrices;                        // Базовые цены на цветы
    /**
     * A confirmed sale adds the sold quantity to the current market's entry.
     */
    public int[][] flowerStock;                        // Объём предложения цветов (минимум – 0)
    /**
     * A confirmed sale subtracts from here, and applyTheft shrinks every entry by event 10's
     * percentage.
     */
    public int[] flowerCosts;             // Доступное для продажи количество каждого товара
    /**
     * A percentage taken off the gross; for example, 15 keeps 85 percent.
     */
    public int[] capacity;                 // Процент удержания с продажи на каждом рынке

    /**
     * initEvents fills fifteen slots. In each Tile, unusedByteA selects the kind of effect in
     * processEvents and unusedByteB its size, either a percentage or thousands of money.
     */
    public Tile[] effects;             // Случайные события
    /**
     * When an event's flag is false, updateEventState forces that event inactive; resetEventFlags
     * sets every flag back to true.
     */
    public boolean[] eventReady;                       // Флаги случайных событий
    public byte blinkTick;                       // Мигание

    public byte gardenerSkill = 0;        // Индекс выбранного товара
    /////////////////////////////////////////////////////////////////////////////////////

    public int[] flowerCounts;                       // Общее количество различных цветов
    public int currentYear;                             // Текущий год
    public int month;                             // Текущий месяц
    public int day;                             // Текущий день


    /**
     * Bounds the cropPrices loop. Below 5, updateEventState clears every eventReady flag, so no
     * event can stay active.
     */
    public short buildingCount;                        // Количество построек

    /**
     * Fills all fifteen slots, creating a Tile only where a slot is null and otherwise overwriting
     * the existing one, so counters and flags restart. Slots are set out of order, but each index
     * 0 to 14 is set exactly once. By unusedByteA they group as: 3 is slot 0, 0 is slots 1 to 5,
     * 30 is slots 6 to 9, 10 is slot 10, and 20 is slots 11 to 14.
     */
    private void initEvents()
    {
        int idx = 0;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 100;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "花匠要求涨工资";
        effects[idx].applied = false;
        effects[idx].maxX = 12;
        effects[idx].limit = 3;
        effects[idx].label = "罢工";
        effects[idx].baseLevel = 3;
        // Kind 3 cuts cropPrices by unusedByteB percent, 10 here, and clears applied afterwards.
        effects[idx].unusedByteA = 3;
        effects[idx].unusedByteB = 10;

        // Slots 1 to 5 are kind 0: each firing cuts cropPrices by unusedByteB percent, 20 for this
        // slot.
        idx = 1;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 6;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "天降大雨，洪水泛滥，花卉受损％20";
        effects[idx].applied = false;
        effects[idx].maxX = 9;
        effects[idx].limit = 2;
        effects[idx].label = "受灾";
        effects[idx].baseLevel = 2;
        effects[idx].unusedByteA = 0;
        effects[idx].unusedByteB = 20;

        idx = 2;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 6;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "耗子啃食花卉，作物受损％10";
        effects[idx].applied = false;
        effects[idx].maxX = 9;
        effects[idx].limit = 2;
        effects[idx].label = "鼠患";
        effects[idx].baseLevel = 2;
        effects[idx].unusedByteA = 0;
        effects[idx].unusedByteB = 10;

        idx = 3;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 3;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "发生虫害，作物受损％30";
        effects[idx].applied = false;
        effects[idx].maxX = 10;
        effects[idx].limit = 2;
        effects[idx].label = "虫害";
        effects[idx].baseLevel = 2;
        effects[idx].unusedByteA = 0;
        effects[idx].unusedByteB = 30;

        idx = 4;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 6;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "干旱，花园缺水灌溉，部分花卉枯萎";
        effects[idx].applied = false;
        effects[idx].maxX = 10;
        effects[idx].limit = 2;
        effects[idx].label = "旱灾";
        effects[idx].baseLevel = 2;
        effects[idx].unusedByteA = 0;
        effects[idx].unusedByteB = 5;

        idx = 5;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "冰雹，打坏成熟花苞，花卉损坏％50";
        effects[idx].applied = false;
        effects[idx].maxX = 2;
        effects[idx].limit = 2;
        effects[idx].label = "冰雹";
        effects[idx].baseLevel = 2;
        effects[idx].unusedByteA = 0;
        effects[idx].unusedByteB = 50;

        idx = 7;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "错误使用除草剂，毁坏幼苗，花卉损坏％30";
        effects[idx].applied = false;
        effects[idx].maxX = 2;
        effects[idx].limit = 2;
        effects[idx].label = "花匠误操作";
        effects[idx].baseLevel = 2;
        effects[idx].unusedByteA = 30;
        effects[idx].unusedByteB = 50;

        idx = 9;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "花园主采用新科技种植花卉，花卉产量上升（同样土地收获作物量比平时增加5%）";
        effects[idx].applied = false;
        effects[idx].maxX = 12;
        effects[idx].limit = 2;
        effects[idx].label = "音乐培育";
        effects[idx].baseLevel = 1;
        effects[idx].unusedByteA = 30;
        effects[idx].unusedByteB = 5;

        // Slots 6 to 9 are kind 30, so while active their code is shifted by applyNeighborEffect
        // before the accept test.
        idx = 6;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "花匠无心工作，产量降低％4";
        effects[idx].applied = false;
        effects[idx].maxX = 12;
        effects[idx].limit = 2;
        effects[idx].label = "无心工作";
        effects[idx].baseLevel = 1;
        effects[idx].unusedByteA = 30;
        effects[idx].unusedByteB = 4;

        idx = 8;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "花匠勤劳耕作，产量增加％5";
        effects[idx].applied = false;
        effects[idx].maxX = 12;
        effects[idx].limit = 2;
        effects[idx].label = "明星员工";
        effects[idx].baseLevel = 1;
        effects[idx].unusedByteA = 30;
        effects[idx].unusedByteB = 5;

        // Kind 10 runs applyTheft, taking unusedByteB percent, here 5, off every item's sellable
        // amount.
        idx = 10;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "小偷偷盗，损失部分名贵花卉（库存产品损失5%）";
        effects[idx].applied = false;
        effects[idx].maxX = 12;
        effects[idx].limit = 2;
        effects[idx].label = "被盗";
        effects[idx].baseLevel = 5;
        effects[idx].unusedByteA = 10;
        effects[idx].unusedByteB = 5;

        // Kind 20 adds unusedByteB thousand to money, so 5 here gives 5000.
        idx = 11;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 50;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "花卉获奖“花王之王”，收到奖金-----得到（500金币）";
        effects[idx].applied = false;
        effects[idx].maxX = 12;
        effects[idx].limit = 2;
        effects[idx].label = "花王大赛";
        effects[idx].baseLevel = 5;
        effects[idx].unusedByteA = 20;
        effects[idx].unusedByteB = 5;

        idx = 12;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 10;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "成为优秀青年，获得金币1000";
        effects[idx].applied = false;
        effects[idx].maxX = 12;
        effects[idx].limit = 1;
        effects[idx].label = "优秀青年";
        effects[idx].baseLevel = 1;
        effects[idx].unusedByteA = 20;
        effects[idx].unusedByteB = 1;

        idx = 13;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 10;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "得到政府资金扶持，所有花园得到资金1000金币。";
        effects[idx].applied = false;
        effects[idx].maxX = 12;
        effects[idx].limit = 3;
        effects[idx].label = "政策扶持";
        effects[idx].baseLevel = 3;
        effects[idx].unusedByteA = 20;
        effects[idx].unusedByteB = 1;

        idx = 14;
        if (effects[idx] == null) effects[idx] = new Tile();
        effects[idx].minY = 1;
        effects[idx].code = 10;
        effects[idx].level = 1;
        effects[idx].maxY = 30;
        effects[idx].active = false;
        effects[idx].count = 0;
        effects[idx].title = "支付政府税收，失去金币2000";
        effects[idx].applied = false;
        effects[idx].maxX = 12;
        effects[idx].limit = 3;
        effects[idx].label = "缴税";
        effects[idx].baseLevel = 4;
        effects[idx].unusedByteA = 20;
        // A negative size makes applyBonusReward subtract, so -1 takes 1000 from money.
        effects[idx].unusedByteB = -1;
    }

    /**
     * Shifts the code of events 6 to 9 by four times the difference between two flowerCounts
     * entries. Events 6 and 8 use entries 0 and 2 with opposite signs, and 7 and 9 use entries 1
     * and 3. For example, flowerCounts[0]=10 and flowerCounts[2]=7 add 12 to event 6 and take 12
     * from event 8. Other indexes are ignored.
     */
    private void applyNeighborEffect(int eventIndex)
    {
        switch (eventIndex)
        {
            case 6:
                effects[eventIndex].code += flowerCounts[0] * 4 - flowerCounts[2] * 4;
                break;
            case 7:
                effects[eventIndex].code += flowerCounts[1] * 4 - flowerCounts[3] * 4;
                break;
            case 8:
                effects[eventIndex].code += flowerCounts[2] * 4 - flowerCounts[0] * 4;
                break;
            case 9:
                effects[eventIndex].code += flowerCounts[3] * 4 - flowerCounts[1] * 4;
                break;
        }
    }


    private void applyTheft()
    {
        // The loop is bounded by itemNames.length, so flowerCosts must be at least that long. For
        // example, 40 becomes 40*95/100 = 38, and 1 becomes 0 because of truncation.
        for (int i = 0; i < itemNames.length; i++)
        {
            flowerCosts[i] = flowerCosts[i] * (100 - effects[10].unusedByteB) / 100;
        }
    }

    private void applyBonusReward(int eventIndex)
    {
        // Adds unusedByteB thousand; a negative size subtracts.
        money += effects[eventIndex].unusedByteB * 1000;
    }

    /**
     * Visits events 0 to 14 and stops after the first one that is active and accepted by
     * isAccepted. Events after it are neither tested nor updated in that call. testHit runs before
     * updateEventState, so the eventReady mask overrides whatever testHit set.
     */
    private void processEvents()
    {
        for (int i = 0; i < 15; i++)
        {
            effects[i].testHit(month, day);
            updateEventState(i);
            if (!effects[i].active) continue;
            // Runs before isAccepted, so an active kind-30 event's code shifts even when the event
            // is then rejected, and the shifts build up over calls.
            if (effects[i].unusedByteA == 30) applyNeighborEffect(i);
            if (!effects[i].isAccepted()) continue;

            // Rises once for each firing that gets past isAccepted.
            effects[i].count++;
            switch (effects[i].unusedByteA)
            {
                case 0:
                    // level becomes baseLevel plus the month and then goes through clampLevel; for
                    // example, baseLevel 2 in month 11 gives 13 before clamping.
                    effects[i].level = effects[i].baseLevel + month;
                    effects[i].clampLevel();
                    reduceCropPrices(effects[i].unusedByteB);
                    break;
                case 3:
                    // Kind 3 leaves level unchanged, unlike the other kinds.
                    reduceCropPrices(effects[i].unusedByteB);
                    effects[i].applied = false;
                    break;
                case 10:
                    applyTheft();
                    effects[i].level = effects[i].baseLevel + month;
                    effects[i].clampLevel();
                    break;
                case 20:
                    applyBonusReward(i);
                    effects[i].level = effects[i].baseLevel + month;
                    effects[i].clampLevel();
                    break;
                case 30:
                    effects[i].level = effects[i].baseLevel + month;
                    effects[i].clampLevel();
                    reduceCropPrices(effects[i].unusedByteB);
                    break;
            }
            // The event is reported with its label and title and made inactive, and the loop ends,
            // so at most one event fires per call.
            addMessage(effects[i].label, effects[i].title);
            effects[i].active = false;
            break;
        }
    }


    /**
     * For example, a price of 250 with reduction 20 becomes 250*80/100 = 200. The product is
     * computed as an int before the cast back to short, and a reduction of 0 leaves prices
     * unchanged.
     */
    private void reduceCropPrices(byte reduction)
    {
        for (int i = 0; i < buildingCount; i++)
            cropPrices[i] = (short) (cropPrices[i] * (100 - reduction) / 100);
    }

    private void checkStartEvents()//每年1月1日重新初始化随机事件
    {
        // The table is refilled only on 1 January of a year greater than drawCount.
        if (currentYear > drawCount && month == 1 && day == 1)
        {
            initEvents();
        }
    }

    private void resetEventFlags()
    {
        // Sets all fifteen flags only when month is exactly one more than goalCount, for example
        // goalCount 3 in month 4; any other gap leaves the flags as they are.
        if (month - goalCount == 1)
            for (int j = 0; j < 15; j++) eventReady[j] = true;
    }

    private void updateEventState(int eventIndex)
    {
        // With fewer than five buildings every flag is cleared first, so the check below always
        // deactivates the event.
        if (buildingCount < 5)
        {
            for (int i = 0; i < 15; i++)
                eventReady[i] = false;
        }

        if (!eventReady[eventIndex])
            effects[eventIndex].active = false;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////


    public void drawScreen2(Graphics g) //出售花卉
    {
        // Paints the sell screen and then acts on pendingKey. The proceeds moneyk are computed
        // before the key switch, so a confirmed sale credits exactly the amount just drawn.
        int i;
        g.setClip(0, 0, screenWidth, screenHeight);                     // 重置裁切区域
        g.drawImage(backgroundImage2, 0, 0, 20);                                   // 背景2

        g.drawImage(backgroundImage3, 0, 0, 20);      //遮罩


        g.drawImage(buttonImage2, (screenWidth - 50), 4, 20);

        // Negative money shows the debt icon, with the digits moved 6 pixels right to make room.
        if (money >= 0)
            drawBitmapText(g, 1, String.valueOf(money), (screenWidth - 50) + 11, 4); // 字体1输出金钱
        else
        {
            g.drawImage(debtIcon, (screenWidth - 50) + 11, 6, 20);         // 债务图标
            drawBitmapText(g, 1, String.valueOf(Math.abs(money)), (screenWidth - 50) + 17, 4); // 负数输出
        }
        g.setColor(0x00ffffcc);
        g.drawString(axisLabels[marketIndex], screenWidth >> 1, 3, 17);  // 市场名称
        g.setColor(0x00621c01);
        // The frame starts at y 24 with 20-pixel rows; the double divider lines at y 44 to 144
        // separate seven rows.
        g.drawRoundRect(10, 24, screenWidth - 20, screenHeight - 54, 6, 6);  // 框架
        g.drawRoundRect(10 + 1, 24 + 1, (screenWidth - 20) - 2, (screenHeight - 54) - 2, 6 - 1, 6 - 1);  // 框架


        for (i = 0; i < 6; i++) // 分界线
        {
            g.drawLine(11, 24 + 20 + 20 * i, (screenWidth - 10) - 1, 24 + 20 + 20 * i);// 菜单间分界线
            g.drawLine(11, 24 + 20 + 20 * i + 1, (screenWidth - 10) - 1, 24 + 20 + 20 * i + 1);
        }
        // ▼▼▼ 菜单选项 ▼▼▼
        for (i = 0; i < 7; i++) // 各行标题
        {
            // Row 0's title starts further right to leave room for the up and down arrows drawn
            // beside it.
            if (i == 0)
                g.drawString(itemProperties[i], 12 + 10 + 3, 24 + 1 + 2, 20);
            else
                g.drawString(itemProperties[i], 12 + 2, 24 + 2 + 1 + 20 * i, 20);
        }
        // The value column starts at x 82. The quantity row uses anchor 17, so it is centred at x
        // 118 rather than left-aligned.
        g.drawString(itemNames[gardenerSkill], 70 + 12, 24 + 2 + 1, 20);                               // 花卉名称
        g.drawString(String.valueOf(flowerPrices[marketIndex][gardenerSkill]), 70 + 12, 24 + 20 + 2 + 1, 20);    // 价格
        g.drawString(String.valueOf(flowerStock[marketIndex][gardenerSkill]), 70 + 12, 24 + 40 + 2 + 1, 20);    // 市场存货量
        g.drawString(String.valueOf(flowerCosts[gardenerSkill]), 70 + 12, 24 + 60 + 2 + 1, 20); // 可出售数量
        g.drawString(String.valueOf(capacity[marketIndex]) + '%', 70 + 12, 24 + 80 + 2 + 1, 20); // 扣除比例
        g.drawString(String.valueOf(quantity), 70 + 48, 24 + 100 + 2 + 1, 17);                               // 出售数量
        // Gross minus the deducted share, where integer division truncates the deduction. For
        // example, quantity 10, price 120 and capacity 15 give 1200 - 18000/100 = 1020.
        int moneyk = quantity * flowerPrices[marketIndex][gardenerSkill] - quantity * flowerPrices[marketIndex][gardenerSkill] * capacity[marketIndex] / 100;
        g.drawString(String.valueOf(moneyk), 70 + 12, 24 + 120 + 2 + 1, 20);                           // 所得金额

        drawLabel(g, screenWidth / 2 - this.bottomImage.getWidth() / 2, 24 + screenHeight - 55 - 2, "确定");
        boolean yesNo;                          // 是否可以出售
        if (quantity == 0)
            yesNo = false;                  // 如果为零不可出售
        else
            yesNo = true;
        // Counts 1 to 5 and then 0, so each arrow pose lasts three frames and the arrows shift one
        // pixel back and forth.
        blinkTick = (byte) (++blinkTick % 6);                               // 动画循环控制变量
        if (blinkTick < 3)
        {
            // arrowIcon holds two 9-pixel frames side by side. Drawn at x 5 inside this clip at x
            // 14 it shows its second frame; drawn at x 14 below, it shows its first.
            g.setClip(10 + 4, 24 + 2, 9, 5);                                    // 裁切分界线
            g.drawImage(arrowIcon, 10 - 5, 24 + 2, 20);                                   // 上箭头

            g.setClip(10 + 4, (24 + 20 - 2) - 5, 9, 5);                                    // 裁切分界线
            g.drawImage(arrowIcon, 10 + 4, (24 + 20 - 2) - 5, 20);                                           // 下箭头
        } else
        {
            g.setClip(10 + 4, 24 + 3, 9, 5);                                    // 裁切分界线
            g.drawImage(arrowIcon, 10 - 5, 24 + 3, 20);                                   // 上箭头

            g.setClip(10 + 4, (24 + 20 - 3) - 5, 9, 5);                                    // 裁切分界线
            g.drawImage(arrowIcon, 10 + 4, (24 + 20 - 3) - 5, 20);                                           // 下箭头
        }
        ///////////////////////////
        if (blinkTick < 3)
        {
            // arrowRight holds two 5x9 frames stacked. Drawn at y 120 inside a clip at y 129, the
            // second arrow at x 155 shows the lower frame.
            g.setClip(12 + 70, 24 + 5 + 100, 5, 9);                             // 裁切分界线
            g.drawImage(arrowRight, 82, 24 + 105, 20);

            g.setClip(70 + 85, 24 + 5 + 100, 5, 9);                             // 裁切分界线
            g.drawImage(arrowRight, 155, 24 + 105 - 9, 20);
        } else
        {
            g.setClip(12 + 71, 24 + 5 + 100, 5, 9);                             // 裁切分界线
            g.drawImage(arrowRight, 83, 24 + 105, 20);

            g.setClip(70 + 84, 24 + 5 + 100, 5, 9);                             // 裁切分界线
            g.drawImage(arrowRight, 154, 24 + 105 - 9, 20);
        }
        ///////////////////////////
        g.setClip(65, 24 + 4, 15, 15);                          // 裁切分界线
        // Drawing the strip 16 pixels further left per item brings frame gardenerSkill into the
        // 15x15 clip. For example, item 2 is drawn at x 33, so its columns 32 to 46 show.
        g.drawImage(cursorSprite, 65 - gardenerSkill * 0x10, 24 + 4, 20);                  // 花卉图标

        // The clip is reset so that drawFlash is not cut to the icon window.
        g.setClip(0, 0, screenWidth, screenHeight);                          // 重置裁切区域
        drawFlash(g, 0);

        switch (pendingKey)
        {
            case -7:  // 返回
                // Sets screen state 1 and stores 8888, which no case handles, so the key is not
                // acted on again.
                nextScreenState = 1;
                pendingKey = 8888;
                break;

            // The increase and decrease cases leave pendingKey unchanged, so each later call of
            // this method steps the quantity again until pendingKey is replaced.
            case -4:   // 数量+
                quantity++;
                // Because of this cap, the quantity stays 0 when the item has no sellable amount.
                if (quantity > flowerCosts[gardenerSkill])// 不能大于可出售数量
                    quantity = flowerCosts[gardenerSkill];
                break;

            case -3:   // 数量-
                quantity--;
                if (quantity < 0)
                    quantity = 0;
                break;

            case -2: // 下一种花卉
                // The quantity is reset because its cap depends on the item. The index wraps
                // around itemNames.length in both directions.
                quantity = 0;// 重置数量
                gardenerSkill++;
                if (gardenerSkill > itemNames.length - 1)
                    gardenerSkill = 0;
                pendingKey = 888;
                break;

            case -1: // 上一种花卉
                quantity = 0;        // 重置数量
                gardenerSkill--;

                if (gardenerSkill < 0)
                    gardenerSkill = (byte) (itemNames.length - 1);
                pendingKey = 888;
                break;

            case Canvas.KEY_NUM5:  // 确定出售
                if (yesNo == true) {
                    // The sold amount leaves flowerCosts and joins this market's flowerStock, and
                    // moneyk, computed above from the same quantity, goes to money.
                    flowerCosts[gardenerSkill] -= quantity;
                    flowerStock[marketIndex][gardenerSkill] += quantity;
                    quantity = 0;
                    money += moneyk;
                }
                // 888 is written even when nothing was sold, so the key counts as handled.
                pendingKey = 888;
                break;
        }
    }
}
