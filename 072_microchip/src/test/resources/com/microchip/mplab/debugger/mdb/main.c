unsigned char count;

void tick(void)
{
    count++;
}

int main(void)
{
    count = 5;
    while (1) {
        tick();
    }
}
